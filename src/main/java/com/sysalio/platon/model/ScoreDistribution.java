/*
 * Holds a student's exam sessions and counts their scores into five bands. Each session has
 * identifiers, an Institution, a score that starts at 0 and an array of Answer records that are
 * filled only through setters. computeBuckets reads the sessions and puts a new counts array into
 * buckets; getBuckets returns null until it has run.
 */
package com.sysalio.platon.model;

public class ScoreDistribution {

    private Student source;
    private ExamSession[] sessions;

    public static class ExamSession {

        public ExamSession(String uid,String code,String name,Institution institution){
            this.uid = uid;
            this.code = code;
            this.name = name;
            // The score changes only through setScore.
            this.score = 0;            
            this.institution = institution;
        }
        public ExamSession(){}

        private String uid;
        private String code;
        private String name;
        private Institution institution;
        private int score;
        private Answer []answers;

        public String getCode() {
            return code;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setAnswers(Answer[] answers) {
            this.answers = answers;
        }

        public int getScore() {
            return score;
        }

        public Answer[] getAnswers() {
            return answers;
        }

        /**
         * Answer fields are set through setters and have no getters here.
         */
        public static class Answer {

            public void setPoints(int points) {
                this.points = points;
            }

            public void setText(String text) {
                this.text = text;
            }

            public void setResult(String result) {
                this.result = result;
            }

            public void setTopic(String topic) {
                this.topic = topic;
            }

            private int points;
            private String text;
            private String result;
            private String topic;
        }


        public static class Institution {

            /**
             * lessonCode comes first in the arguments, and each value is stored in the field of
             * the same name.
             */
            public Institution(String lessonCode, String courseName){
                this.courseName = courseName;
                this.lessonCode = lessonCode;
            }

            public Institution(){}

            private String lessonCode;
            private String courseName;
        }
    }

    public ScoreDistribution(){}

    public void setSessions(ExamSession[] sessions) {
        this.sessions = sessions;
    }

    public ScoreDistribution.ExamSession[] getSessions() {
        return sessions;
    }

    private int[] buckets;

    public int[] getBuckets() {
        return buckets;
    }

    /**
     * Buckets use the same bands as ExamResult: <45, 45–54, 55–69, 70–84, ≥85. Scores are ints, so
     * the .99 bounds act as ≥45, ≥55, ≥70 and ≥85, and each score lands in exactly one bucket,
     * e.g. 55 in bucks[2]. sessions must be set. An empty array leaves every bucket at 0.
     */
    public void computeBuckets() {
        int []bucks={0,0,0,0,0};
        for (ExamSession current : sessions){
            if(current.getScore()<45)
                ++bucks[0];
            if(current.getScore()>44.99 && current.getScore()<55)
                ++bucks[1];
            if(current.getScore()>54.99 && current.getScore()<70)
                ++bucks[2];
            if(current.getScore()>69.99 && current.getScore()<85)
                ++bucks[3];
            if(current.getScore()>84.99)
                ++bucks[4];
        }
        // buckets is assigned only after the loop, so it holds either null or a fully counted
        // array.
        buckets = bucks;
    }

    /**
     * Keeps the student only. sessions and buckets start as null.
     */
    public ScoreDistribution(Student pupil){
        source=pupil;
    }
}
