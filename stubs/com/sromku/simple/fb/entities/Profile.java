// Stand-in for SimpleFacebook's Profile (com.sromku:simple-fb is served nowhere): the fields of a
// Graph "me" answer, and the list of fields to ask for.
package com.sromku.simple.fb.entities;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Profile {
    private final JSONObject graphObject;

    public Profile(JSONObject graphObject) {
        this.graphObject = graphObject;
    }

    public String getId() {
        return graphObject.optString("id", null);
    }

    public String getName() {
        return graphObject.optString("name", null);
    }

    public String getEmail() {
        return graphObject.optString("email", null);
    }

    public static class Properties {
        private final List<String> fields;

        Properties(List<String> fields) {
            this.fields = fields;
        }

        /** The Graph "fields" parameter, for example "name,email,id". */
        public String getValue() {
            return TextUtils.join(",", fields);
        }

        public static class Builder {
            private final List<String> fields = new ArrayList<>();

            public Builder add(String field) {
                fields.add(field);
                return this;
            }

            public Properties build() {
                return new Properties(fields);
            }
        }
    }
}
