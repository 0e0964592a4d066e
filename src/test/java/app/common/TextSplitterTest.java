/*
 * Robolectric unit tests of TextSplitter.splitIntoChunks through its shared instance. The inputs
 * are runs of one repeated character, so chunk boundaries are easy to count.
 */
package app.common;

import static org.junit.Assert.assertEquals;


import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A long chat message is sent in chunks of 200 characters, never cutting through a "[face]" tag. */
@RunWith(RobolectricTestRunner.class)
public class TextSplitterTest {

    private static String repeat(char c, int n) {
        char[] chars = new char[n];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    @Test
    public void longTextIsCutEvery200Characters() {
        // 450 characters cut at 200 and 400 give chunks of 200, 200 and a 50-character tail.
        String text = repeat('a', 200) + repeat('b', 200) + repeat('c', 50);
        assertEquals(Arrays.asList(repeat('a', 200), repeat('b', 200), repeat('c', 50)),
                TextSplitter.getInstance().splitIntoChunks(text));
    }

    @Test
    public void aTagAtTheCutMovesTheCutInFrontOfIt() {
        // The tag takes positions 198 to 201, across the 200 mark, so the first chunk ends at 198
        // and the tag opens the second chunk of 14 characters.
        String text = repeat('a', 198) + "[em]" + repeat('b', 10);
        List<String> chunks = TextSplitter.getInstance().splitIntoChunks(text);
        assertEquals(Arrays.asList(repeat('a', 198), "[em]" + repeat('b', 10)), chunks);
    }

    @Test
    public void shortAndEmptyText() {
        // Exactly 200 characters stay a single chunk, and empty text gives an empty list rather
        // than one empty chunk.
        assertEquals(Collections.singletonList(repeat('a', 200)),
                TextSplitter.getInstance().splitIntoChunks(repeat('a', 200)));
        assertEquals(Collections.emptyList(), TextSplitter.getInstance().splitIntoChunks(""));
    }
}
