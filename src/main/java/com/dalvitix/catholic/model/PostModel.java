/*
 * Holds one post as thirteen plain string fields, built either from a JSON object or empty and
 * then filled through setters. Implementing Serializable lets a whole post go into an Intent
 * extra, which is how the favorite lists pass a tapped post to a detail screen.
 */
package com.dalvitix.catholic.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PostModel implements Serializable {
    /**
     * Every field is a String, including ids, dates and the edition number, so callers must parse
     * any numeric or date value themselves.
     */
    private String post_id, post_title, post_thumb, post_desc, post_video, post_audio, post_type, post_language, post_date, post_edition_number, post_status, post_created_at, post_updated_at;

    /**
     * Reads all thirteen keys with getString, which throws JSONException if any key is absent. A
     * number in the JSON, such as an id of 12, is stored as its string form "12". Because the
     * exception leaves the constructor, no partly filled post is ever returned.
     */
    public PostModel(JSONObject jsonObject) throws JSONException {
        setPost_id(jsonObject.getString("post_id"));
        setPost_title(jsonObject.getString("post_title"));
        setPost_thumb(jsonObject.getString("post_thumb"));
        setPost_desc(jsonObject.getString("post_desc"));
        setPost_video(jsonObject.getString("post_video"));
        setPost_audio(jsonObject.getString("post_audio"));
        setPost_type(jsonObject.getString("post_type"));
        setPost_language(jsonObject.getString("post_language"));
        setPost_date(jsonObject.getString("post_date"));
        setPost_edition_number(jsonObject.getString("post_edition_number"));
        setPost_status(jsonObject.getString("post_status"));
        setPost_created_at(jsonObject.getString("post_created_at"));
        setPost_updated_at(jsonObject.getString("post_updated_at"));
    }

    /**
     * Leaves every field null until the setters are called, so code reading a post built this way
     * has to set or null-check each field it needs.
     */
    public PostModel() {
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public void setPost_title(String post_title) {
        this.post_title = post_title;
    }

    public void setPost_thumb(String post_thumb) {
        this.post_thumb = post_thumb;
    }

    public void setPost_desc(String post_desc) {
        this.post_desc = post_desc;
    }

    public void setPost_video(String post_video) {
        this.post_video = post_video;
    }

    public void setPost_audio(String post_audio) {
        this.post_audio = post_audio;
    }

    public void setPost_type(String post_type) {
        this.post_type = post_type;
    }

    public void setPost_language(String post_language) {
        this.post_language = post_language;
    }

    public void setPost_date(String post_date) {
        this.post_date = post_date;
    }

    public void setPost_edition_number(String post_edition_number) {
        this.post_edition_number = post_edition_number;
    }

    public void setPost_status(String post_status) {
        this.post_status = post_status;
    }

    public void setPost_created_at(String post_created_at) {
        this.post_created_at = post_created_at;
    }

    public void setPost_updated_at(String post_updated_at) {
        this.post_updated_at = post_updated_at;
    }

    public String getPost_id() {
        return post_id;
    }

    public String getPost_title() {
        return post_title;
    }

    public String getPost_thumb() {
        return post_thumb;
    }

    public String getPost_desc() {
        return post_desc;
    }

    public String getPost_video() {
        return post_video;
    }

    public String getPost_audio() {
        return post_audio;
    }

    public String getPost_type() {
        return post_type;
    }

    public String getPost_language() {
        return post_language;
    }

    public String getPost_date() {
        return post_date;
    }

    public String getPost_edition_number() {
        return post_edition_number;
    }

    public String getPost_status() {
        return post_status;
    }

    public String getPost_created_at() {
        return post_created_at;
    }

    public String getPost_updated_at() {
        return post_updated_at;
    }
}
