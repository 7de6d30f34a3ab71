/*
 * Builds the JSON body of a login call from an account, password, login type, an AddDeviceParam, a
 * BatTestResult, a BrdInfo and UpsSn, each under its annotated key. The only constructor sets
 * every field.
 */
package powerpanel.business.cloud.website;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LoginWithDeviceInfoRequest {
    @JsonProperty(value = "Account")
    public String Account;
    @JsonProperty(value = "Password")
    public String Password;
    @JsonProperty(value = "LoginType")
    public Integer LoginType;
    /**
     * The constructor replaces all three of these new objects with its arguments, so passing null
     * leaves the field null.
     */
    @JsonProperty(value = "AddDeviceParam")
    public AddDeviceParam AddDeviceParam = new AddDeviceParam();
    @JsonProperty(value = "BatTest")
    public BatTestResult BatTest = new BatTestResult();
    @JsonProperty(value = "BatRep")
    public BrdInfo BatRep = new BrdInfo();
    @JsonProperty(value = "UpsSn")
    public String UpsSn;

    public LoginWithDeviceInfoRequest(String account, String password, Integer loginType, AddDeviceParam addDeviceParam,
                                      BatTestResult batTestResult, BrdInfo brdInfo, String upsSn) {
        Account = account;
        Password = password;
        LoginType = loginType;
        AddDeviceParam = addDeviceParam;
        BatTest = batTestResult;
        BatRep = brdInfo;
        UpsSn = upsSn;
    }
}
