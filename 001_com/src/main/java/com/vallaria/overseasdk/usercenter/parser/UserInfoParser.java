package com.vallaria.overseasdk.usercenter.parser;

import com.vallaria.overseasdk.usercenter.bean.UserInfo;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * UserInfo parser for JSON objects.
 *
 */
public final class UserInfoParser {

    /**
     * Fills the String, int and boolean fields of a new {@link UserInfo} from the JSON values of the same name.
     * @param json Json data.
     * @return {@link UserInfo}, or null if it could not be created
     */
    public static UserInfo fromJson(JSONObject json) {
        UserInfo userInfo = null;

        try {
            // UserInfo needs an accessible no-argument constructor, or the catch leaves the result
            // null.
            userInfo = UserInfo.class.newInstance();
            Field[] fields = UserInfo.class.getDeclaredFields();

            // Only fields declared directly on UserInfo are filled; fields of other types are left
            // at their defaults.
            for (Field field : fields) {
                field.setAccessible(true);

                if (field.getType() == String.class) {
                    String valueStr = json.optString(field.getName());

                    if (valueStr != null) {
                        // A literal "null" string, in any case, becomes an empty string, so
                        // callers do not see the word "null".
                        if ("null".equalsIgnoreCase(valueStr)) {
                            valueStr = "";
                        }
                    }
                    field.set(userInfo, valueStr);
                } else if (field.getType() == int.class) {
                    // Missing or non-numeric keys give 0 for ints and false for booleans.
                    field.set(userInfo, json.optInt(field.getName()));
                } else if (field.getType() == boolean.class) {
                    field.set(userInfo, json.optBoolean(field.getName()));
                }
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return userInfo;
    }

}
