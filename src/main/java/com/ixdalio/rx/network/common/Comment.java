/*
 * Moves a comment and its author between components as a Parcel. writeToParcel writes the four
 * fields, and the Parcel constructor reads them back in the same order through CREATOR; Author
 * does the same with its three strings. The fields carry no serialized names, so Gson, as
 * CommentModel uses it, fills them under their own names: id, content, create_time, author,
 * login_name, name and avatar_url.
 */
package com.ixdalio.rx.network.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One comment on a course or a topic: its text, when it was made and who made it. The author's
 * login name tells whether the current user may delete it.
 */
public class Comment implements Parcelable {

    private String id;
    private String content;
    private String create_time;
    private Author author;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: the Parcel constructor must read the same fields in the
        // same order, or values land in the wrong fields.
        dest.writeString(this.id);
        dest.writeString(this.content);
        dest.writeString(this.create_time);
        // Written together with its class name so the reader can find Author.CREATOR; a null
        // author is written as null and read back as null.
        dest.writeParcelable(this.author, flags);
    }

    /**
     * Gson uses this constructor, and so does code that builds a comment by hand.
     */
    public Comment() {
    }

    protected Comment(Parcel in) {
        this.id = in.readString();
        this.content = in.readString();
        this.create_time = in.readString();
        // The class loader lets the app's Author class be found; with a null loader the
        // framework's loader would be used, which cannot load app classes.
        this.author = in.readParcelable(Author.class.getClassLoader());
    }

    /**
     * Parcelable needs this static field named CREATOR, which Android looks up by reflection when
     * it reads a Comment from a Parcel.
     */
    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            // Only allocates the array; its entries stay null.
            return new Comment[size];
        }
    };

    /**
     * The user who wrote a comment.
     */
    public static class Author implements Parcelable {

        private String login_name;
        private String name;
        private String avatar_url;

        public String getLogin_name() {
            return login_name;
        }

        public void setLogin_name(String login_name) {
            this.login_name = login_name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar_url() {
            return avatar_url;
        }

        public void setAvatar_url(String avatar_url) {
            this.avatar_url = avatar_url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same order rule as Comment: login_name, name and avatar_url, matched by the Parcel
            // constructor below.
            dest.writeString(this.login_name);
            dest.writeString(this.name);
            dest.writeString(this.avatar_url);
        }

        public Author() {
        }

        protected Author(Parcel in) {
            this.login_name = in.readString();
            this.name = in.readString();
            this.avatar_url = in.readString();
        }

        /**
         * Used by Comment's readParcelable once it has found the class by name.
         */
        public static final Creator<Author> CREATOR = new Creator<Author>() {
            @Override
            public Author createFromParcel(Parcel source) {
                return new Author(source);
            }

            @Override
            public Author[] newArray(int size) {
                return new Author[size];
            }
        };
    }
}
