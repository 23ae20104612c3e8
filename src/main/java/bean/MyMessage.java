package bean;

// EventBus event MainActivity posts to HomeFragment ("刷新" or "无权限").
public class MyMessage {

    private String msg;

    public MyMessage(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
