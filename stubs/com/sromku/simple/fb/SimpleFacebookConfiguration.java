// Stand-in for SimpleFacebook's configuration (com.sromku:simple-fb is served nowhere): the app id,
// permissions, namespace and login behavior that SimpleFacebook hands on to the Facebook SDK.
package com.sromku.simple.fb;

import com.facebook.login.LoginBehavior;

public class SimpleFacebookConfiguration {
    String appId;
    Permission[] permissions;
    String namespace;
    LoginBehavior loginBehavior;

    public static class Builder {
        private final SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration();

        public Builder setAppId(String appId) {
            configuration.appId = appId;
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            configuration.permissions = permissions;
            return this;
        }

        public Builder setNamespace(String namespace) {
            configuration.namespace = namespace;
            return this;
        }

        public Builder setLoginBehavior(LoginBehavior loginBehavior) {
            configuration.loginBehavior = loginBehavior;
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return configuration;
        }
    }
}
