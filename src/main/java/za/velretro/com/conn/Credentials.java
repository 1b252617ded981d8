package za.velretro.com.conn;

/**
 * Used to construct an encapsulated immutable package of credentials which
 * can be safely accessed by another thread
 */
public final class Credentials {

   private final String username;
    private final String customerPrefix;
    private final String password;
    private final String domain;


    /**
     * Values are stored as given; null fields are not rejected.
     */
    Credentials(String aCustomerPrefix, String aUsername, String aPassword, String aDomain) {
        this.username = aUsername;
        this.customerPrefix = aCustomerPrefix;
        this.password = aPassword;
        this.domain = aDomain;
    }
    /** Accessor method
     * @return customer prefix
     */
    public final String getCustomerPrefix() {
        return customerPrefix;
    }
    /** Access method
     * @return Domain name
     */
    public final String getDomain() {
        return domain;
    }
    /** Access method
     * @return Password
     */
    public final String getPassword() {
        return password;
    }
    /** Method for accessing user.
     * @return Returns the username.
     */
    public final String getUsername() {
        return username;
    }

}
