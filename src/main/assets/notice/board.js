// 公告/作业列表页共用：经 android.getParma 取服务器地址与当前用户，向 BOARD 指定的接口取列表；
// 点一条进入第二层（内容），返回时应用调用 goBackToFirstView()
var p = function (key) { return window.android ? android.getParma(key) : ""; };
function show(item) {
  document.getElementById("list").style.display = "none";
  var d = document.getElementById("detail");
  d.textContent = item.content;
  d.style.display = "block";
  if (window.android) { android.invokeNativeMethodByTag("/common/gotoSecondView"); }
}
function goBackToFirstView() {
  document.getElementById("detail").style.display = "none";
  document.getElementById("list").style.display = "block";
}
var request = {cmd: BOARD.cmd, userId: p("userId"), userType: p("accountType"), area: p("areaAbb"),
  schoolId: p("schoolId"), type: p("accountType") == "1" ? 2 : 1, dt: 0, pullType: 1, size: 20};
var xhr = new XMLHttpRequest();
xhr.open("POST", p("ctx") + "pull/combine/" + BOARD.module);
xhr.setRequestHeader("Content-Type", "application/json");
xhr.onload = function () {
  (JSON.parse(xhr.responseText).items || []).forEach(function (item) {
    var li = document.createElement("li");
    li.textContent = (item[BOARD.label] || "") + "：" + item.content;
    li.onclick = function () { show(item); };
    document.getElementById("list").appendChild(li);
  });
};
xhr.send(JSON.stringify(request));
