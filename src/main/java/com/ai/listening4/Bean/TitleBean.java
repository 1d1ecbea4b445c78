package com.ai.listening4.Bean;

import java.util.List;

/**
 * What Gson reads from the exam list request: one entry per exam.
 */
public class TitleBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String name;
        private String picture;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPicture() {
            return picture;
        }
    }
}
