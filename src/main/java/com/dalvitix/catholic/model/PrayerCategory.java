package com.dalvitix.catholic.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one prayer category as seven string fields parsed from a JSON object, and is Serializable
 * so a category can be passed between screens inside an Intent.
 */
public class PrayerCategory implements Serializable {
    private String category_id;
    private String category_title;
    private String category_desc;
    private String category_image;
    private String post_type;
    private String category_created_at;
    private String category_updated_at;

    /**
     * This is the only constructor, so a category can only be built from JSON that contains all
     * seven keys. A missing key makes getString throw JSONException out of the constructor;
     * non-string values are stored as their string form.
     */
    public PrayerCategory(JSONObject jsonObject) throws JSONException {
        setCategory_id(jsonObject.getString("category_id"));
        setCategory_title(jsonObject.getString("category_title"));
        setCategory_desc(jsonObject.getString("category_desc"));
        setCategory_image(jsonObject.getString("category_image"));
        setPost_type(jsonObject.getString("post_type"));
        setCategory_created_at(jsonObject.getString("category_created_at"));
        setCategory_updated_at(jsonObject.getString("category_updated_at"));
    }

    /**
     * The setters have no checks, so any value, null included, replaces the parsed one.
     */
    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setCategory_title(String category_title) {
        this.category_title = category_title;
    }

    public void setCategory_desc(String category_desc) {
        this.category_desc = category_desc;
    }

    public void setCategory_image(String category_image) {
        this.category_image = category_image;
    }

    public void setPost_type(String post_type) {
        this.post_type = post_type;
    }

    public void setCategory_created_at(String category_created_at) {
        this.category_created_at = category_created_at;
    }

    public void setCategory_updated_at(String category_updated_at) {
        this.category_updated_at = category_updated_at;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getCategory_title() {
        return category_title;
    }

    public String getCategory_desc() {
        return category_desc;
    }

    public String getCategory_image() {
        return category_image;
    }

    public String getPost_type() {
        return post_type;
    }

    public String getCategory_created_at() {
        return category_created_at;
    }

    public String getCategory_updated_at() {
        return category_updated_at;
    }
}
