/*
 * Facebook OAuth 2.0 authorization plugged into a shared insights executor. authorize fills
 * requestParams with scope, callback, verifier and endpoint settings taken from callbackValues and
 * the connection. It then either stores an access token that was already given, or runs the token
 * request through executeRequest. After a token request it may swap a short-lived token for a
 * long-lived one, and it records the expiry. restoreToken and saveTokenResponse move token values
 * between the stored context and this object.
 */
package PelveDex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class FacebookOAuth extends AbstractInsightsExecutor implements OAuthCallback, TokenHandler, RequestSigner   {
    /**
     * Starts empty, and in this class only restoreToken sets it.
     */
    String accessToken = "";
  
  @Override
  public void setCookies(ArrayList<FilterContext> cookies) 
  {
  }
  @Override
  public void restoreToken(FilterContext callbackValues) throws ApiException 
  {
    // This is the token later sent as fb_exchange_token when a short-lived token is extended.
    accessToken = callbackValues.get("oauthaccesstoken");
  }
  @Override
  public void saveTokenResponse(OAuthSettings callbackValues) throws ApiException 
  {
    // The refresh-token entry receives the same access_token value as the access-token entry.
    context.set("OAuthAccessToken", callbackValues.getResponse().get("access_token"));
    context.set("oauthrefreshtoken", callbackValues.getResponse().get("access_token"));
  }
  @Override
  public String getDisplayName() {
    return "";
  }
  @Override
  public void authorize(OAuthSettings callbackValues) throws ApiException 
  {                             
       this.initialize(callbackValues);
       // From here on context and callbackValues are the same object, so the context.set and
       // context.save calls below write into callbackValues.
       this.context = callbackValues;
       requestParams.set("auth_type", callbackValues.get("AuthType"));
       if (!StringUtil.isNullOrEmpty(callbackValues.get("callbackurl"))) {
         requestParams.set("callback_url", callbackValues.get("callbackurl"));
       } 
       // Scope comes first from callbackValues, then from the connection. If neither has one and
       // the connection has neither client id nor secret, app settings apply: State carries the
       // caller's callback URL, or a local default, while callback_url gets a fixed redirect URL.
       // With any client credential present, the scope instead depends on whether the provider is
       // named Facebook.
       if (!StringUtil.isNullOrEmpty(callbackValues.get("Scope"))) {
         requestParams.set("Scope", callbackValues.get("Scope"));
       } else if (!StringUtil.isNullOrEmpty(this.connection.get("Scope"))) {
         requestParams.set("Scope", this.connection.get("Scope"));
       } else if ((StringUtil.isNullOrEmpty(this.connection.get("oauthclientid"))) && 
         (StringUtil.isNullOrEmpty(this.connection.get("oauthclientsecret")))) {

         // In app auth mode, both Scope and the oauthparam:scope parameter get the full app
         // permission list.
         if ((StringUtil.equalsIgnoreCase(this.requestParams.get("authmode"), "app"))) {
           this.requestParams.set("Scope", "public_profile,email,read_insights,ads_read,business_management,pages_show_list,pages_read_engagement,pages_manage_ads,pages_manage_posts,pages_read_user_content");
           this.requestParams.set("oauthparam:scope", "public_profile,email,read_insights,ads_read,business_management,pages_show_list,pages_read_engagement,pages_manage_ads,pages_manage_posts,pages_read_user_content");
         }
         
         if (StringUtil.isNullOrEmpty(callbackValues.get("CallbackUrl"))) {
           this.requestParams.set("State", "http://localhost:33333");
         } else {
           this.requestParams.set("State", callbackValues.get("CallbackUrl"));
         } 

         this.requestParams.set("callback_url", "https://oauth.provider.example/oauth/");
         this.requestParams.set("CallbackUrl", "https://oauth.provider.example/oauth/");
       } else {
         if (StringUtil.equalsIgnoreCase(this.connection.getProviderName(), "Facebook")) {
           this.requestParams.set("Scope", "user_birthday,user_photos,user_videos,user_likes,user_hometown,user_location,user_tagged_places,read_insights,publish_pages,business_management,instagram_basic,instagram_manage_insights");
         } else {
           this.requestParams.set("Scope", "read_insights,pages_manage_ads,pages_manage_metadata,pages_read_engagement,ads_read,business_management");
         } 

         if (!StringUtil.isNullOrEmpty(callbackValues.get("CallbackUrl"))) {
           requestParams.set("callback_url", callbackValues.get("CallbackUrl"));
         } 
       }
       
       try {      
         // If Verifier is empty and the connection has an oauthverifier, the oauthverifier entry
         // of requestParams is URL-decoded; otherwise Verifier is decoded. Any exception in this
         // step is ignored.
         if (StringUtil.isNullOrEmpty(requestParams.get("Verifier"))) {
           if (!StringUtil.isNullOrEmpty(this.connection.get("oauthverifier"))) {
             this.requestParams.set("oauthverifier", StringUtil.urlDecode(this.requestParams.get("oauthverifier")));
           }     
         } else {
           this.requestParams.set("Verifier", StringUtil.urlDecode(this.requestParams.get("Verifier")));
         }
       } catch (Exception e) {
       }
         
       requestParams.set("OAuthVersion", "2.0");
       // The token URL sits under the Graph base URL. The authorization URL comes from the
       // versioned dialog template passed through formatApiUrl.
       requestParams.set("OAuthAccessTokenUrl", getGraphUrl(requestParams) + "oauth/access_token");
       requestParams.set("OAuthAuthorizationUrl",
         formatApiUrl("https://www.facebook.com/v%1$s/", requestParams) + "dialog/oauth");

       // A lower-case scope in callbackValues overrides oauthparam:scope. Without one, app mode
       // copies Scope into it.
       if (StringUtil.isNullOrEmpty(callbackValues.get("scope"))) {
         if ((StringUtil.equalsIgnoreCase(this.requestParams.get("authmode"), "app")) && 
           (!StringUtil.isNullOrEmpty(this.requestParams.get("Scope")))) {
           this.requestParams.set("oauthparam:scope", this.requestParams.get("Scope"));
         }             
       } else {
         requestParams.set("oauthparam:scope", callbackValues.get("scope"));     
       }
       if (!StringUtil.isNullOrEmpty(callbackValues.get("state"))) {
         requestParams.set("oauthparam:state", callbackValues.get("state"));
       } 

       // A preset AccessToken skips the token request: it is saved as oauthaccesstoken together
       // with the persisted expiry.
       if (!StringUtil.isNullOrEmpty(this.requestParams.get("AccessToken"))) {
         callbackValues.set("ExpiresIn", connection.get("_persist_oauthexpiresin"));
         callbackValues.set("oauthaccesstoken", this.requestParams.get("AccessToken"));
         callbackValues.save();
       } else {
         TokenRequest tokenRequestContext = new TokenRequest();
         try {
           this.executeRequest(tokenRequestContext, this.requestParams, this);
         } catch (Exception e) {
           // An incomplete response becomes a ValidationException carrying only its message; any
           // other failure is wrapped whole.
           if ((e instanceof IncompleteResponseException)) {
             throw new ValidationException(StringUtil.getErrorMessage(e));
           }
           throw new ValidationException(e);
         }
         OAuthTokenState tokenState = OAuthTokenState.from(this.requestParams);
         // Without an "expires" entry, expiresIn stays 0, so the token counts as short-lived. A
         // non-numeric value throws NumberFormatException.
         int expiresIn = 0;
         if (tokenState.getExtraParams().containsKey("expires")) {
           expiresIn = Integer.parseInt(tokenState.getExtraParams().get("expires"));
         }

         // Extend_Access_Token defaults to true. A token lasting under 86400 seconds (one day) is
         // exchanged when both client id and secret are known. The reply is parsed into context,
         // and ExpiresIn is set to 2592000 seconds (30 days).
         if (StringUtil.toBoolean(this.context.get("Extend_Access_Token"), true)) {
           if ((expiresIn < 86400)) {
             if ((!StringUtil.isNullOrEmpty(tokenState.getClientId())) && (!StringUtil.isNullOrEmpty(tokenState.getClientSecret()))) {
               OfflineTestHost locator = new OfflineTestHost(this.requestParams, HttpOptions.forSettings(callbackValues));
               locator.setContentType("application/x-www-form-urlencoded");
               locator.setUrl(getGraphUrl(this.requestParams) + "oauth/access_token");
               locator.setPostMethod(true);
               locator.setRawResponse(true);          
               HttpRequestMessage request = new HttpRequestMessage(locator);
               String params = String.format("fb_exchange_token=%s&grant_type=fb_exchange_token&client_id=%s&client_secret=%s&redirect_uri=%s", 
                 new Object[] {  StringUtil.urlEncode(this.accessToken), StringUtil.urlEncode(tokenState.getClientId()), 
                  StringUtil.urlEncode(tokenState.getClientSecret()),  StringUtil.urlEncode(tokenState.getCallbackUrl()) });
               request.setBody(params);
               HttpRequestSender client = new HttpRequestSender();
               String response = client.send(request);
               ResponseParser responseHandler = new ResponseParser(this.context);
               responseHandler.setListener(this);
               responseHandler.read(response, new Hashtable(), "/json", true);
               this.context.set("ExpiresIn", "2592000");
             } 
           } 
         }
         // An expires value from the token response is copied to ExpiresIn. Because context is
         // callbackValues, this replaces the 2592000 set after an exchange.
         Hashtable values = tokenState.getExtraParams();
         if (values != null && values.size() > 0) {
           Enumeration keys = values.keys();
           while (keys.hasMoreElements()) {
             String key = (String)keys.nextElement();
             if (key.equals("expires")) {
               String value = (String)values.get(key);
               callbackValues.set("ExpiresIn", value);
             }   
           }
         }
         this.context.save();              
       }       
  }
}
