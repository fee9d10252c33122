/*
 * Wraps one product's JSON, which comes in two shapes. In the menu shape, choices sit under
 * "extras" → "options" → "suboptions", and ingredients carry an "isChecked" flag that the editing
 * methods set. In the order-line shape, Order.price reads the top-level "options" and "quantity".
 * The mutators write into the nested objects read from this product. extras(), options() and
 * option() instead return new models built from serialised text. Accessors fall back to a default
 * when a read throws, and looping mutators stop at the first failing element.
 */
package com.dalrivel.ordering.models;

import com.dalrivel.ordering.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product extends BaseModel {
    /**
     * Two distinct action codes that this class declares but never reads.
     */
    public static int ACTION_ADD = 5001;
    public static int ACTION_EDIT = 5002;

    /**
     * Relies on BaseModel's no-argument constructor; nothing is parsed.
     */
    public Product() {

    }

    public Product(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    public int productId() {
        int retValue = 0;
        try {
            retValue = getInt("product_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public String description() {
        String retValue = "";
        try {
            retValue = getString("description");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * The logo is the "images" field read as text.
     */
    public String logo() {
        String retValue = "";
        try {
            retValue = getString("images");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public double price() {
        double retValue = 0.00;
        try {
            retValue = getDouble("price");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public void setBusinessId(int value) {
        try {
            put("business_id", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the key setBusinessId writes. 0 when it is missing.
     */
    public int businessId() {
        int retValue = 0;
        try {
            retValue = getInt("business_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * -1 when "category_id" can't be read.
     */
    public int categoryId() {
        int retValue = -1;
        try {
            retValue = getInt("category_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * True only for a non-empty "extras" array. A missing or empty array gives false.
     */
    public boolean isExtras() {
        boolean retValue = false;
        try {
            JSONArray extrasJsonArry = getJSONArray("extras");
            if (extrasJsonArry.length() > 0) {
                retValue = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * Sets "isChecked" true on every ingredient, giving a fully checked starting state for
     * checkIngredient to toggle.
     */
    public void updateIngredients() {
        try {
            JSONArray ingredientsJsonArray = getJSONArray("ingredients");
            for (int i = 0; i < ingredientsJsonArray.length(); i++) {
                JSONObject ingredientJsonObj = ingredientsJsonArray.getJSONObject(i);
                ingredientJsonObj.put("isChecked", true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches by int id and updates every ingredient with that id, not just the first. An element
     * without "id" throws and stops the loop, leaving earlier matches already changed.
     */
    public void setIngredientById(int id, boolean isChecked) {
        try {
            JSONArray ingredientsJsonArray = getJSONArray("ingredients");
            for (int i = 0; i < ingredientsJsonArray.length(); i++) {
                JSONObject ingredientJsonObj = ingredientsJsonArray.getJSONObject(i);
                int ingredientId = ingredientJsonObj.getInt("id");
                if (ingredientId == id) {
                    ingredientJsonObj.put("isChecked", isChecked);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans every extra rather than one position, so matching copies in several extras all change.
     * Example: option 4 appearing in extras 0 and 2, each holding suboption 9, gets both copies
     * set.
     */
    public void setOptionById(int optionId, int subOptionId, boolean isChecked) {
        try {
            JSONArray extrasJsonArray = getJSONArray("extras");
            for (int m = 0; m < extrasJsonArray.length(); m++) {
                JSONObject extraJsonObj = extrasJsonArray.getJSONObject(m);
                JSONArray optionsJsonArray = extraJsonObj.getJSONArray("options");
                for (int x = 0; x < optionsJsonArray.length(); x++) {
                    JSONObject optionJsonObj = optionsJsonArray.getJSONObject(x);
                    int id = optionJsonObj.getInt("id");
                    if (optionId == id) {
                        JSONArray subOptionsJsonArray = optionJsonObj.getJSONArray("suboptions");
                        for (int i = 0; i < subOptionsJsonArray.length(); i++) {
                            JSONObject subOptionJsonObj = subOptionsJsonArray.getJSONObject(i);
                            int subId = subOptionJsonObj.getInt("id");
                            if (subOptionId == subId) {
                                subOptionJsonObj.put("isChecked", isChecked);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every suboption of every option under the extra at index. An out-of-range index
     * throws before anything changes.
     */
    public void uncheckExtra(int index) {
        try {
            JSONArray extrasJsonArray = getJSONArray("extras");
            JSONObject extraJsonObj = extrasJsonArray.getJSONObject(index);

            JSONArray optionsJsonArray = extraJsonObj.getJSONArray("options");
            for (int x = 0; x < optionsJsonArray.length(); x++) {
                JSONObject optionJsonObj = optionsJsonArray.getJSONObject(x);

                JSONArray subOptionsJsonArray = optionJsonObj.getJSONArray("suboptions");
                for (int i = 0; i < subOptionsJsonArray.length(); i++) {
                    JSONObject subOptionJsonObj = subOptionsJsonArray.getJSONObject(i);
                    subOptionJsonObj.put("isChecked", false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 when "extras" is missing.
     */
    public int extraCount() {
        int retValue = 0;
        try {
            JSONArray extrasJsonArray = getJSONArray("extras");
            retValue = extrasJsonArray.length();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * Each Extra is built from the element's serialised text, so edits must go through this
     * product's check methods to land in its own data.
     */
    public List<Extra> extras() {
        List<Extra> retValue = new ArrayList<>();
        try {
            JSONArray extrasJsonArray = getJSONArray("extras");
            for (int i = 0; i < extrasJsonArray.length(); i++) {
                JSONObject extraJsonObj = extrasJsonArray.getJSONObject(i);
                retValue.add(new Extra(extraJsonObj.toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * Options of the extra at position, as separate models. An invalid position yields an empty
     * list.
     */
    public List<Option> options(int position) {
        List<Option> retValue = new ArrayList<>();
        try {
            JSONArray extrasJsonArray = getJSONArray("extras");
            JSONObject extraJsonObj = extrasJsonArray.getJSONObject(position);
            JSONArray optionsJsonArray = extraJsonObj.getJSONArray("options");
            for (int i = 0; i < optionsJsonArray.length(); i++) {
                JSONObject optionJsonObj = optionsJsonArray.getJSONObject(i);
                retValue.add(new Option(optionJsonObj.toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * Null when either position is out of range or an element isn't an object.
     */
    public Option option(int extPosition, int position) {
        Option retValue = null;
        try {
            JSONArray extrasJsonArray = getJSONArray("extras");
            JSONObject extraJsonObj = extrasJsonArray.getJSONObject(extPosition);
            JSONArray optionsJsonArray = extraJsonObj.getJSONArray("options");
            JSONObject optionJsonObj = optionsJsonArray.getJSONObject(position);
            retValue = new Option(optionJsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * Only the extra at ePosition is searched, and ids are compared as text read through
     * getString. The first matching suboption's flag is returned. The result is false when none
     * matches or the flag can't be read.
     */
    public boolean isCheckedSubOption(int ePosition, String subOptionId) {
        try {
            JSONArray extrasJsonArray = getJSONArray("extras");
            JSONObject extraJsonObj = extrasJsonArray.getJSONObject(ePosition);
            JSONArray optionsJsonArray = extraJsonObj.getJSONArray("options");
            for (int i = 0; i < optionsJsonArray.length(); i++) {
                JSONObject optionJsonObj = optionsJsonArray.getJSONObject(i);
                JSONArray subOptionsJsonArray = optionJsonObj.getJSONArray("suboptions");
                for (int j = 0; j < subOptionsJsonArray.length(); j++) {
                    JSONObject subOptionJsonObj = subOptionsJsonArray.getJSONObject(j);
                    String subId = subOptionJsonObj.getString("id");
                    if (subOptionId.equals(subId)) {
                        return subOptionJsonObj.getBoolean("isChecked");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes the same flag to every suboption of the one option at extPos/optPos.
     */
    public void checkSubOptions(int extPos, int optPos, boolean isChecked) {
        try {
            JSONArray extrasJsonArray = getJSONArray("extras");
            JSONObject extraJsonObj = extrasJsonArray.getJSONObject(extPos);
            JSONArray optionsJsonArray = extraJsonObj.getJSONArray("options");
            JSONObject optionJsonObj = optionsJsonArray.getJSONObject(optPos);
            JSONArray subOptionsJsonArray = optionJsonObj.getJSONArray("suboptions");
            for (int j = 0; j < subOptionsJsonArray.length(); j++) {
                JSONObject subOptionJsonObj = subOptionsJsonArray.getJSONObject(j);
                subOptionJsonObj.put("isChecked", isChecked);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With isSwitch, the stored flag is flipped and the isChecked argument is ignored. Flipping
     * needs an existing "isChecked"; otherwise the read throws and nothing is written. Without
     * isSwitch, the given value is written directly.
     */
    public void checkSubOption(int extPos, int optPos, int subOptPos, boolean isChecked, boolean isSwitch) {
        try {
            JSONArray extrasJsonArray = getJSONArray("extras");
            JSONObject extraJsonObj = extrasJsonArray.getJSONObject(extPos);
            JSONArray optionsJsonArray = extraJsonObj.getJSONArray("options");
            JSONObject optionJsonObj = optionsJsonArray.getJSONObject(optPos);
            JSONArray subOptionsJsonArray = optionJsonObj.getJSONArray("suboptions");
            JSONObject subOptionJsonObj = subOptionsJsonArray.getJSONObject(subOptPos);
            if (isSwitch) {
                boolean currentChecked = subOptionJsonObj.getBoolean("isChecked");
                currentChecked = !currentChecked;
                subOptionJsonObj.put("isChecked", currentChecked);
            } else {
                subOptionJsonObj.put("isChecked", isChecked);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each Ingredient wraps the element's serialised text, including any "isChecked" set by the
     * ingredient methods.
     */
    public List<Ingredient> ingredients() {
        List<Ingredient> retValue = new ArrayList<>();
        try {
            JSONArray ingredientsJsonArray = getJSONArray("ingredients");
            for (int i = 0; i < ingredientsJsonArray.length(); i++) {
                JSONObject ingredientJsonObj = ingredientsJsonArray.getJSONObject(i);
                retValue.add(new Ingredient(ingredientJsonObj.toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * Flips the flag of the ingredient at position. It needs "isChecked" to exist already, as
     * updateIngredients or setIngredientById leave it.
     */
    public void checkIngredient(int position) {
        try {
            JSONArray ingredientsJsonArray = getJSONArray("ingredients");
            JSONObject ingredientJsonObj = ingredientsJsonArray.getJSONObject(position);
            // fails without an "id" before toggling
            ingredientJsonObj.getInt("id");
            boolean currentChecked = ingredientJsonObj.getBoolean("isChecked");
            currentChecked = !currentChecked;
            ingredientJsonObj.put("isChecked", currentChecked);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored under "product_note", the key note() reads. That key is separate from "comment",
     * which comment() reads.
     */
    public void setNote(String note) {
        try {
            put("product_note", note);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String note() {
        String retValue = "";
        try {
            retValue = getString("product_note");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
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

    /**
     * "product_count" is separate from the "quantity" read by quantity(), which is the value
     * Order.price multiplies by.
     */
    public void setProductCount(int quantity) {
        try {
            put("product_count", quantity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int productCount() {
        int retValue = 0;
        try {
            retValue = getInt("product_count");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * Reads "product_count" as text instead of an int and passes it through Utils.checkNullString.
     */
    public String productCountString() {
        String retValue = "";
        try {
            retValue = getString("product_count");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * The quantity of an order line. Order.price multiplies the unit price by it, so 0 here zeroes
     * that line.
     */
    public int quantity() {
        int retValue = 0;
        try {
            retValue = getInt("quantity");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * Reads the top-level "options" of an order line, not the "extras" tree. Order.price sums the
     * suboption prices found here.
     */
    public List<Option> optionList() {
        List<Option> retValue = new ArrayList<>();
        try {
            JSONArray optionsJsonArray = getJSONArray("options");
            for (int i = 0; i < optionsJsonArray.length(); i++) {
                JSONObject optionJsonObj = optionsJsonArray.getJSONObject(i);
                retValue.add(new Option(optionJsonObj.toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * False when "featured" can't be read. isUpselling does the same for "upselling".
     */
    public boolean isFeatured() {
        boolean retValue = false;
        try {
            retValue = getBoolean("featured");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public boolean isUpselling() {
        boolean retValue = false;
        try {
            retValue = getBoolean("upselling");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }
}
