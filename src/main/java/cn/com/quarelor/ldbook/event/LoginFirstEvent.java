package cn.com.quarelor.ldbook.event;

/**
 * Asks the login screen to log in with these credentials (e.g. after a password reset).
 */
public class LoginFirstEvent {
    private String loginName;
    private String pass;

    public LoginFirstEvent(String loginName, String pass) {
        this.loginName = loginName;
        this.pass = pass;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getPass() {
        return pass;
    }
}
