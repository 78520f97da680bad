/*
 * Checks DatabaseHelper against the database it installs: sections and students, the exams with
 * their questions and answers, and grade notes. install copies the database before each test, so
 * the exam 2018M8107 and its questions are already present.
 */
package com.sysalio.platon.util;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private DatabaseHelper database;

    @Before
    public void install() throws Exception {
        // as FragmentChangeActivity does on its first start
        database = new DatabaseHelper(RuntimeEnvironment.getApplication());
        database.ensureDatabaseCopied();
    }

    @Test
    public void storesSectionsStudentsAnswersAndGrades() {
        database.insertBranch("8A", "8. Sınıf / A Şubesi");
        database.saveStudent("8A", "12345678901", "101", "Ali Veli", "5551112233");
        assertTrue(database.studentExists("12345678901"));
        assertFalse(database.studentExists("10987654321"));

        Cursor sections = database.getBranchesCursor(true);
        assertEquals(1, sections.getCount());
        sections.moveToFirst();
        assertEquals("8. Sınıf / A Şubesi", sections.getString(sections.getColumnIndex("subeadi")));
        Cursor students = database.getStudentsByBranch("8A");
        assertEquals(1, students.getCount());
        students.moveToFirst();
        String tc = students.getString(students.getColumnIndex("tc"));
        // The stored TC differs from the one given to saveStudent, and only decrypt followed by
        // trim gives the plain number back.
        assertNotEquals("12345678901", tc);
        assertEquals("12345678901", database.decrypt(tc).trim());
        assertEquals("5551112233", students.getString(students.getColumnIndex("tel")));

        // getExamId takes the exam code; the name and questions are then read by passing that id
        // as a string.
        int examId = database.getExamId("2018M8107");
        assertEquals("Matematik 7. DENEME", database.getExamName(examId + ""));
        assertEquals(20, database.getQuestionsForExam(examId + "").getCount());
        database.saveAnswer(tc, examId + "", 1, "A", "D", 5);
        // A second saveAnswer with the same student, exam and number replaces the first instead of
        // adding a row, so only B remains.
        database.saveAnswer(tc, examId + "", 1, "B", "Y", 0);
        Cursor answers = database.getStudentAnswers(tc, examId + "");
        assertEquals(1, answers.getCount());
        answers.moveToFirst();
        assertEquals("B", answers.getString(answers.getColumnIndex("cevap")));

        database.saveGradeNoSms(tc, "8A", "1", "Y1", "80", "0", 1);
        database.saveGradeNoSms(tc, "8A", "1", "Y2", "60", "0", 1);
        // Saving Y1 again overwrites its 80 with 90, while Y2 keeps 60.
        database.saveGradeNoSms(tc, "8A", "1", "Y1", "90", "0", 1);
        // getGradeNote joins two parts with &: here the first part is null and the second is the
        // stored grade.
        assertEquals("null&90", database.getGradeNote(tc, "8A", "1", "Y1", 1, ""));
        assertEquals("null&60", database.getGradeNote(tc, "8A", "1", "Y2", 1, ""));
    }
}
