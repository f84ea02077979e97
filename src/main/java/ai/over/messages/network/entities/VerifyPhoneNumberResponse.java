/*
 * Phone-verification response read by field name: network addresses, SIP account settings, the SMS
 * validationCode and validationAccessToken, a status, API token, callback URL, codec and user IP,
 * all as strings.
 */
package ai.over.messages.network.entities;

public class VerifyPhoneNumberResponse
{
    public String localAddress;

    public String szRemoteAddr;

    public String UserHostAddress;

//    User Sip authentication

    public String sipUserName;

    public String sipPassword;

    public String sipDomain;

    public String sipPort;

//    SMS validation

    public String validationCode;

    public String validationAccessToken;

    public String sipKeepAliveProtocol;

//    Number verification value

    public String status;

    public String apiToken;

    public String statusCallbackURL;

    public String sipCodec;

    public String userIp;
}
