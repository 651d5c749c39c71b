/*
 * Comment record with id, author, code, contents and createdAt, as public fields plus plain
 * accessors.
 */
package com.melribex.viscoop.model;

public class Comment {
    public String id;
    /**
     * Holds an Author reference: setAuthor stores the given object itself, so changes made to it
     * later show here.
     */
    public Author author;
    public String code;
    public String contents;
    /**
     * Kept as a string; nothing here parses it as a date.
     */
    public String createdAt;

    public String getId() {
        return id;
    }

    public Author getAuthor() {
        return author;
    }

    public String getCode() {
        return code;
    }

    public String getContents() {
        return contents;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
