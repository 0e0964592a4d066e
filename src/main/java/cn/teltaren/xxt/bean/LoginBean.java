package cn.teltaren.xxt.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 登录返回实体类
 * @ClassName: LoginBean
 */
public class LoginBean extends BaseResponse implements Serializable {

    private static final long serialVersionUID = -5809782578272943999L;
    private String session;
    private String authToken;
    private List<Role> items;

    /** For the JSON parse of the login reply (fastjson fills state and msg through the setters). */
    public LoginBean() {
    }

    /** The items list is kept as passed, not copied. */
    public LoginBean(String session, String authToken, List<Role> items) {
        this.session = session;
        this.authToken = authToken;
        this.items = items;
    }

    public String getAuthToken() {
        return authToken;
    }

    public List<Role> getItems() {
        return items;
    }

    public String getSession() {
        return session;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setItems(List<Role> items) {
        this.items = items;
    }

    public void setSession(String session) {
        this.session = session;
    }

    /**
     * Only session and items are printed; authToken is left out of this text.
     */
    @Override
    public String toString() {
        return "LoginBean{" +
                "session='" + session + '\'' +
                ", items=" + items +
                '}';
    }
}
