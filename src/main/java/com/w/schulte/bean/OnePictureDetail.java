/*
 * A holder for one picture item's response. Only the inner DataEntity is Serializable; the outer
 * wrapper is not, so Java serialization can write the data object but not the wrapper.
 */
package com.w.schulte.bean;

import java.io.Serializable;

public class OnePictureDetail {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    /**
     * Field names are the JSON keys.
     */
    public static class DataEntity implements Serializable {
        private String hpcontent_id;
        private String hp_title;
        private String hp_author;
        private String hp_img_url;
        private String hp_content;
        private String hp_makettime;

        public String getHpcontent_id() {
            return hpcontent_id;
        }

        public String getHp_title() {
            return hp_title;
        }

        public String getHp_author() {
            return hp_author;
        }

        public String getHp_img_url() {
            return hp_img_url;
        }

        public String getHp_content() {
            return hp_content;
        }

        public String getHp_makettime() {
            return hp_makettime;
        }
    }
}
