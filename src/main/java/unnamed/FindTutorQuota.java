/*
 * Holds one process-wide record of a user name and a registered flag, set together by setUser.
 */
package unnamed;

/**
 * Whose find-a-tutor requests are counted: the signed-in user and whether they registered.
 */
public class FindTutorQuota {
    private static FindTutorQuota instance;

    public String userName;
    public boolean registered;

    /**
     * synchronized keeps two threads from each creating an instance on first use.
     */
    public static synchronized FindTutorQuota getInstance() {
        if (instance == null) instance = new FindTutorQuota();
        return instance;
    }

    public void setUser(String userName, boolean registered) {
        this.userName = userName;
        this.registered = registered;
    }
}
