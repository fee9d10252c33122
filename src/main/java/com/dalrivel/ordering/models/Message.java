/*
 * Wraps one order message as a JSON record, with a getter and setter pair per key plus derived
 * reads of the nested author object. Every accessor catches JSONException and prints it. On a
 * failed read, getters fall back to 0, an empty string or an empty object; a failed write is
 * otherwise ignored. The string constructor parses a whole message, while the no-argument
 * constructor and the setters build one key by key.
 */
package com.dalrivel.ordering.models;

import com.dalrivel.ordering.constants.Level;
import com.dalrivel.ordering.utils.Utils;
import org.json.JSONException;
import org.json.JSONObject;

public class Message extends BaseModel {
    public Message() {
    }

    public Message(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    public int authorId() {
        // A failed read gives 0, which a caller cannot tell apart from a stored id of 0.
        int retValue = 0;
        try {
            retValue = getInt("author_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public void setAuthorId(int value) {
        try {
            // Writes the same key that authorId reads, so the two stay paired.
            put("author_id", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int orderId() {
        int retValue = 0;
        try {
            retValue = getInt("order_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public void setOrderId(int value) {
        try {
            put("order_id", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getType() {
        int retValue = 0;
        try {
            retValue = getInt("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public void setType(int value) {
        try {
            put("type", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String canSee() {
        String retValue = "";
        try {
            // Returned as stored text; nothing here parses it.
            retValue = getString("can_see");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public void setCanSee(String value) {
        try {
            put("can_see", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the whole object under "author", where author(), authorName and authorLevel read it.
     */
    public void setAuthor(JSONObject value) {
        try {
            put("author", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String comment() {
        String retValue = "";
        try {
            retValue = getString("comment");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public void setComment(String value) {
        try {
            put("comment", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String source() {
        String retValue = "";
        try {
            retValue = getString("source");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public void setSource(String value) {
        try {
            put("source", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int driverId() {
        int retValue = 0;
        try {
            retValue = getInt("driver_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public void setDriverId(int value) {
        try {
            put("driver_id", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the read throws, this returns the fresh empty object instead. Callers can therefore
     * always use the opt accessors on the result without a null check.
     */
    private JSONObject author() {
        JSONObject retValue = new JSONObject();
        try {
            retValue = getJSONObject("author");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * Calls author() twice, joins the two names with a space and trims. For name "Ana" with no
     * lastname that gives "Ana ", trimmed to "Ana"; with no author at all it gives an empty
     * string.
     */
    public String authorName() {
        return (author().optString("name") + " " + author().optString("lastname")).trim();
    }

    public int authorLevel() {
        // Level.CUSTOMER is the answer both when the author has no level and when there is no
        // author.
        return author().optInt("level", Level.CUSTOMER);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss", in UTC.
     */
    public String createdAt() {
        // Returned as stored; nothing here parses or converts the time.
        String retValue = "";
        try {
            retValue = getString("created_at");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * The attribute of the order that a status-change message is about.
     */
    public String orderStatus() {
        String retValue = "";
        try {
            // Reads "change_attribute", not a status field. oldStatus and newStatus give that
            // attribute's value before and after the change.
            retValue = getString("change_attribute");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public String oldStatus() {
        String retValue = "";
        try {
            retValue = getString("change_old");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public String newStatus() {
        String retValue = "";
        try {
            retValue = getString("change_new");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }
}
