/*
 * A read-only holder for a response's data object: an article's title, author and HTML content,
 * exposed through getters only.
 */
package com.w.schulte.bean;

public class MeiriDetail {

    /**
     * There is no setter, so this is only filled when the object is built from data, such as
     * parsed JSON.
     */
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    /**
     * content is HTML in &lt;p&gt; paragraphs.
     */
    public static class DataEntity {
        private String title;
        private String author;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getContent() {
            return content;
        }
    }
}
