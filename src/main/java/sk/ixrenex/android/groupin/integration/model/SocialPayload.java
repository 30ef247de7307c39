/*
 * Holds three final strings for a social sign-in (identificator, email and access token) on top of
 * the device data that DevicePayload keeps.
 */
package sk.ixrenex.android.groupin.integration.model;

public class SocialPayload extends DevicePayload
{

    private final String identificator;

    private final String email;

    private final String accessToken;

    public SocialPayload(
        final String identificator,
        final String email,
        final String accessToken,
        final DeviceInput device)
    {
        // The device goes to DevicePayload first, because Java runs the superclass constructor
        // before these fields are set.
        super(device);
        this.identificator = identificator;
        this.email = email;
        this.accessToken = accessToken;
    }

    public String getIdentificator()
    {
        return identificator;
    }

    public String getEmail()
    {
        return email;
    }

    public String getAccessToken()
    {
        return accessToken;
    }
}
