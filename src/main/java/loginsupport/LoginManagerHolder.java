/*
 * Holds the one LoginManager, created when this class is first used and shared as a static field.
 */
package loginsupport;

import com.tellerio.gamesdk.login.LoginManager;

public abstract class LoginManagerHolder {

    public static final LoginManager instance = new LoginManager();
}
