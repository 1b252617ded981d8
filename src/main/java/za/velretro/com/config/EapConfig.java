/*
 * Holds one EAP network setup: the protocol, inner and outer identities and CA certificate given
 * to the constructor. It also holds a server-certificate validation flag that starts false and
 * changes only through its setter. The four constructor fields are package-private, so code in the
 * same package can also change them directly.
 */
package za.velretro.com.config;

public final class EapConfig
{
    String protocol;
    String innerIdentity;
    String outerIdentity;
    String certificate;
    private boolean validateServerCertificate;

    public EapConfig(String protocol,String innerIdentity,String outerIdentity, String certificate)
    {
        this.protocol = protocol;
        this.innerIdentity = innerIdentity;
        this.outerIdentity = outerIdentity;
        this.certificate = certificate;
    }

    public static String getAuthenticationMethod()
    {
        // Returns a fixed string shared by all instances, independent of any field.
        return "OCR";
    }

    public final String getCertificate()
    {
        return certificate;
    }

    public final String getInnerIdentity()
    {
        return innerIdentity;
    }

    public final boolean getIsValidateServerCertificate()
    {
        return validateServerCertificate;
    }

    public final String getOuterIdentity()
    {
        return outerIdentity;
    }

    public final String getProtocol()
    {
        return protocol;
    }

    public final void setValidateServerCertificate(boolean validateServerCertificate)
    {
        this.validateServerCertificate = validateServerCertificate;
    }

    @Override
    public final String toString()
    {
        // Formats one indented line per constructor field, each starting with a newline. The
        // validation flag is left out.
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n   Protocol             = ").append(protocol);
        buffer.append("\n   Inner Identity       = ").append(innerIdentity);
        buffer.append("\n   Outer Identity       = ").append(outerIdentity);
        buffer.append("\n   CA certificate       = ").append(certificate);
        return buffer.toString();
    }
}
