package com.sysalio.platon.model;

/**
 * Sorts exam sessions into five score buckets; buckets stays null until computeBuckets runs.
 */
public class ScoreDistribution {

    private Student source;
    private ExamSession[] candidates;

    public static class ExamSession {

        public ExamSession(String title,String code,String schoolName,Institution institution){
            this.code = title;
            this.title = code;
            this.label = schoolName;
            this.score = 0;            
            this.institution = institution;
            this.name=name;
        }
        public ExamSession(){}

        private String code;
        private String title;
        private String name;
        private String label;
        private Institution institution;
        private int score;
        private Answer []answers;

        public String getTitle() {
            return title;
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

        public static class Answer {

            public void setPosition(int position) {
                this.position = position;
            }

            public void setText(String text) {
                this.text = text;
            }

            public void setGiven(String given) {
                this.given = given;
            }

            public void setExpected(String expected) {
                this.expected = expected;
            }

            private int position;
            private String text;
            private String given;
            private String expected;
        }


        public static class Institution {

            public Institution(String schoolName, String city){
                this.city = city;
                this.schoolName = schoolName;
            }

            public Institution(){}

            private String schoolName;
            private String city;
        }
    }

    public ScoreDistribution(){}

    public void setCandidates(ExamSession[] candidates) {
        this.candidates = candidates;
    }

    public ScoreDistribution.ExamSession[] getCandidates() {
        return candidates;
    }

    private int[] buckets;

    public int[] getBuckets() {
        return buckets;
    }

    /**
     * Buckets use the same bands as ExamResult: <45, 45–54, 55–69, 70–84, ≥85. Scores are ints, so
     * the .99 bounds act as ≥45, ≥55, ≥70 and ≥85, and each score lands in exactly one bucket,
     * e.g. 55 in bucks[2]. candidates must be set. An empty array leaves every bucket at 0.
     */
    public void computeBuckets() {
        int []bucks={0,0,0,0,0};
        for (ExamSession current : candidates){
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
        // Each call replaces the array, so earlier references returned by getBuckets keep their
        // old counts.
        buckets = bucks;
    }

    public ScoreDistribution(Student pupil){
        source=pupil;
    }
}
