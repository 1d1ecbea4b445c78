/*
 * Data holders that Gson fills by field name from the section detail JSON. They have no setters,
 * so values arrive only through Gson's reflection. The nesting runs from the section's item list
 * to each item's audio, questions, explanations and transcript lines. A key missing from the JSON
 * leaves its field at null, or 0 for timing.
 */
package com.ai.listening4.Bean;

import java.util.List;

/**
 * What Gson reads from the test detail request: the items of one section, each with its sound,
 * questions, explanations and timed transcript.
 */
public class QuestionBean {
    /**
     * Position here is the item index that OriginalActivity receives as itemnumber.
     */
    private List<ItemListBean> itemList;

    public List<ItemListBean> getItemList() {
        return itemList;
    }

    public static class ItemListBean {
        private String sound;
        private List<AnswerBean> answer;
        private List<ExplainBean> explain;
        private List<TextListBean> textList;

        public String getSound() {
            return sound;
        }

        public List<AnswerBean> getAnswer() {
            return answer;
        }

        public List<ExplainBean> getExplain() {
            return explain;
        }

        public List<TextListBean> getTextList() {
            return textList;
        }

        /**
         * One question of an item: its number, the texts of options A to D, and the key held in
         * answer.
         */
        public static class AnswerBean {
            private String number;
            private String answerA;
            private String answerB;
            private String answerC;
            private String answerD;
            private String answer;
            private String sound;

            public String getNumber() {
                return number;
            }

            public String getAnswerA() {
                return answerA;
            }

            public String getAnswerB() {
                return answerB;
            }

            public String getAnswerC() {
                return answerC;
            }

            public String getAnswerD() {
                return answerD;
            }

            public String getAnswer() {
                return answer;
            }

            public String getSound() {
                return sound;
            }
        }

        public static class ExplainBean {
            private String explains;

            public String getExplains() {
                return explains;
            }
        }

        public static class TextListBean {
            //句子开始的时间点，单位为秒
            private int timing;
            private String sentence;

            public int getTiming() {
                return timing;
            }

            public String getSentence() {
                return sentence;
            }
        }
    }
}
