-- Schema for assets/Platon.db, derived only from the SQL text, ContentValues and
-- getColumnIndex(...) reads in src/main/java (all SQL lives in util/DatabaseHelper.java).
-- Notes:
--  * No cursor column is read by numeric position anywhere, so column ORDER inside a table does
--    not matter (it only matters if sinavlar_sorular.sql uses INSERT without a column list).
--  * Column names ARE case-sensitive for the app: SQLiteCursor.getColumnIndex() is a HashMap
--    lookup on the declared column name (SQLite reports the declared spelling even when the query
--    spells it differently). Keep KayitID, DavranisId, OgrenciId, SinifId, DersId, KayitSil,
--    KayitTarihi, KayitGuncelleme, DavranisAdi, DavranisTuru, DavranisPuani, Y1..PRJ2, ORT exactly.
--  * Joined queries with duplicate names: the LAST column of that name wins in getColumnIndex
--    (e.g. "SELECT cevaplar.*, sinavlar.*" -> "id" is sinavlar.id, which is what callers want).
--  * "tc" everywhere (ogrenciler, iletisim, cevaplar, notlar*, Kayitlar.OgrenciId) is the student's
--    TC number AES/CBC-encrypted and hex-encoded by util/AesCipher (64 hex chars for 11 digits).
--  * One statement per line is only required for sinavlar_sorular.sql (runSqlScript), not here.

CREATE TABLE IF NOT EXISTS android_metadata (locale TEXT DEFAULT 'tr_TR');

-- Settings, key/value. Read by getSetting(name) and the is*Enabled()/get*Template() helpers.
CREATE TABLE ayarlar (
    id        INTEGER PRIMARY KEY AUTOINCREMENT,
    ayaradi   TEXT NOT NULL UNIQUE,
    ayardeger TEXT
);

-- Sections / branches (şube). subekodu is the user-chosen or time-stamp code; '0' never appears here.
-- subeadi looks like '8. Sınıf / A Şubesi' or 'Kurs 8. Sınıf / A Şubesi'.
CREATE TABLE subeler (
    id       INTEGER PRIMARY KEY AUTOINCREMENT,
    subekodu TEXT NOT NULL,
    subeadi  TEXT
);

-- Students. subekodu = regular branch, sube = course ("Kurs") branch; '0' = none.
-- sube MUST default to '0': saveStudent() never sets it, getEffectiveBranch() calls .equals on it,
-- getUnassignedStudents() filters sube='0'.
CREATE TABLE ogrenciler (
    id       INTEGER PRIMARY KEY AUTOINCREMENT,
    tc       TEXT NOT NULL,
    okulno   TEXT,
    adi      TEXT,
    subekodu TEXT DEFAULT '0',
    sube     TEXT DEFAULT '0',
    var      INTEGER DEFAULT 1
);
CREATE INDEX ogrenciler_tc     ON ogrenciler(tc);
CREATE INDEX ogrenciler_okulno ON ogrenciler(okulno);

-- Contact data, one row per student (tc). email stays NULL unless saveContactByNo/saveStudentPhone set it.
CREATE TABLE iletisim (
    tc    TEXT PRIMARY KEY,
    tel   TEXT,
    email TEXT
);

-- Exams. Never written by the app: must be shipped (Platon.db and/or sinavlar_sorular.sql).
-- sinavkodu = "2018" + lesson letter (M,T,F,S,I,D) + class level (5..8) + superType (0,1,2)
--             + two-digit exam number (01..20 / 01..10 / 01..08), e.g. '2018M8107'.
CREATE TABLE sinavlar (
    id        INTEGER PRIMARY KEY AUTOINCREMENT,
    sinavkodu TEXT NOT NULL UNIQUE,
    sinavadi  TEXT
);

-- Questions / answer key. One row per question of an exam; OpenCv3 indexes the cursor of
-- "SELECT * FROM sorular WHERE sinavid=?" by position (row i = question i+1), so rows must come
-- back in soruno order (insert them in that order). dogrucevap must not be NULL (.trim()).
-- kazanimid = comma-separated kazanimlar ids ("3,7,12").
CREATE TABLE sorular (
    id           INTEGER PRIMARY KEY AUTOINCREMENT,
    sinavid      INTEGER NOT NULL,
    soruno       INTEGER NOT NULL,
    konu         TEXT,
    dogrucevap   TEXT NOT NULL DEFAULT '0',
    puan         INTEGER DEFAULT 0,
    kitapcikturu TEXT DEFAULT 'A',
    kazanimid    TEXT
);
CREATE INDEX sorular_sinav ON sorular(sinavid, soruno);

-- Scanned answers, one row per (sinavid, soruno, tc). sonuc: 'D' correct, 'Y' wrong, '0' blank.
CREATE TABLE cevaplar (
    id      INTEGER PRIMARY KEY AUTOINCREMENT,
    tc      TEXT NOT NULL,
    sinavid INTEGER NOT NULL,
    soruno  INTEGER NOT NULL,
    cevap   TEXT,
    sonuc   TEXT,
    puan    INTEGER DEFAULT 0
);
CREATE INDEX cevaplar_exam ON cevaplar(sinavid, tc, soruno);

-- Grades, one row per grade type (puanturu = Y1..Y4, PRF1..PRF5, PRJ1, PRJ2, or 'OZEL'+exam id).
-- notlar = term 1, notlar_2 = term 2 (chosen by ayarlar 'donem' = '1' or not).
-- mesaj is SELECTed by getGradeNote() but never written by the app: the column must exist.
CREATE TABLE notlar (
    id          INTEGER PRIMARY KEY AUTOINCREMENT,
    tc          TEXT NOT NULL,
    subekodu    TEXT,
    derskodu    TEXT,
    puanturu    TEXT,
    puan        TEXT,
    mesaj       TEXT,
    mesajdurumu INTEGER DEFAULT 0,
    esitle      TEXT DEFAULT '0'
);
CREATE TABLE notlar_2 (
    id          INTEGER PRIMARY KEY AUTOINCREMENT,
    tc          TEXT NOT NULL,
    subekodu    TEXT,
    derskodu    TEXT,
    puanturu    TEXT,
    puan        TEXT,
    mesaj       TEXT,
    mesajdurumu INTEGER DEFAULT 0,
    esitle      TEXT DEFAULT '0'
);

-- Grade sheet, one row per (tc, derskodu) with one column per grade type; values are numbers as
-- text or 'G' (absent, counted as 0). ORT = rounded mean written by computeGradeAverage().
-- notlar2 = term 1, notlar2_2 = term 2.
CREATE TABLE notlar2 (
    id       INTEGER PRIMARY KEY AUTOINCREMENT,
    tc       TEXT NOT NULL,
    subekodu TEXT,
    derskodu TEXT,
    Y1 TEXT, Y2 TEXT, Y3 TEXT, Y4 TEXT,
    PRF1 TEXT, PRF2 TEXT, PRF3 TEXT, PRF4 TEXT, PRF5 TEXT,
    PRJ1 TEXT, PRJ2 TEXT,
    ORT TEXT
);
CREATE TABLE notlar2_2 (
    id       INTEGER PRIMARY KEY AUTOINCREMENT,
    tc       TEXT NOT NULL,
    subekodu TEXT,
    derskodu TEXT,
    Y1 TEXT, Y2 TEXT, Y3 TEXT, Y4 TEXT,
    PRF1 TEXT, PRF2 TEXT, PRF3 TEXT, PRF4 TEXT, PRF5 TEXT,
    PRJ1 TEXT, PRJ2 TEXT,
    ORT TEXT
);

-- Outcome packages (kazanım paketi). sinif must equal the part of subeadi before '/', e.g.
-- '8. Sınıf' (StudentAnalysisFragment filters by it). uid is only set for shipped packages.
CREATE TABLE paketler (
    id        INTEGER PRIMARY KEY AUTOINCREMENT,
    uid       TEXT,
    paketadi  TEXT,
    sinif     TEXT,
    dersadi   TEXT,
    derskodu  TEXT,
    olusturan TEXT,
    tarih     TEXT
);

-- Units (tur 1: uniteno, uniteadi), topics (tur 2: uniteid -> unit row id, konu) and outcomes
-- (tur 3: uniteid, konuid -> topic row id, kazanim) of a package (paket -> paketler.id).
CREATE TABLE kazanimlar (
    id       INTEGER PRIMARY KEY AUTOINCREMENT,
    uid      TEXT,
    paket    INTEGER NOT NULL,
    tur      INTEGER NOT NULL,
    uniteid  INTEGER,
    uniteno  INTEGER,
    uniteadi TEXT,
    konuid   INTEGER,
    konu     TEXT,
    kazanim  TEXT
);
CREATE INDEX kazanimlar_paket ON kazanimlar(paket);

-- Courses (ders). derskodu '1'..'6' as used by StudentAnalysisFragment.examTypeCode().
-- subekodu is only touched by updateBranch().
CREATE TABLE dersler (
    id       INTEGER PRIMARY KEY AUTOINCREMENT,
    derskodu TEXT NOT NULL,
    dersadi  TEXT,
    subekodu TEXT DEFAULT '0'
);

-- Behaviour catalogue. Read only by getBehaviourDescription(DavranisID) -> "adi,turu,puani";
-- BehaviorUploadTask splits on ',' and indexes [0..2], so no field may contain ',' or be missing.
CREATE TABLE Davranislar (
    DavranisID    INTEGER PRIMARY KEY AUTOINCREMENT,
    DavranisAdi   TEXT NOT NULL,
    DavranisTuru  TEXT NOT NULL,
    DavranisPuani TEXT NOT NULL
);

-- Behaviour records to upload. No code in this project inserts them (the behaviour screen is
-- missing). KayitGuncelleme: 0 = new, 2 = changed (both pending), 1 = sent.
CREATE TABLE Kayitlar (
    KayitID         INTEGER PRIMARY KEY AUTOINCREMENT,
    DavranisId      INTEGER,
    OgrenciId       TEXT,
    SinifId         TEXT,
    DersId          TEXT,
    KayitSil        TEXT DEFAULT '0',
    KayitTarihi     TEXT,
    KayitGuncelleme INTEGER DEFAULT 0
);

-- ---------------------------------------------------------------------------------------------
-- Rows the code expects beforehand.
-- 'donem' MUST be numeric: Integer.valueOf(getSetting("donem")) in Sonuclar:623, Sonuclar2:1073,
-- OpenCv3:1633/1635, ExamActionsFragment:522 throws NumberFormatException on "".
INSERT INTO ayarlar (ayaradi, ayardeger) VALUES ('donem', '1');
INSERT INTO ayarlar (ayaradi, ayardeger) VALUES ('donemadi', '');
INSERT INTO ayarlar (ayaradi, ayardeger) VALUES ('okuladi', '');
INSERT INTO ayarlar (ayaradi, ayardeger) VALUES ('ogretimyili', '');
INSERT INTO ayarlar (ayaradi, ayardeger) VALUES ('ogretmeni', '');
INSERT INTO ayarlar (ayaradi, ayardeger) VALUES ('mudur', '');
INSERT INTO ayarlar (ayaradi, ayardeger) VALUES ('notsms', '0');
INSERT INTO ayarlar (ayaradi, ayardeger) VALUES ('davranissms', '0');
INSERT INTO ayarlar (ayaradi, ayardeger) VALUES ('esitlenot', '0');
INSERT INTO ayarlar (ayaradi, ayardeger) VALUES ('esitledavranis', '0');
INSERT INTO ayarlar (ayaradi, ayardeger) VALUES ('tarayici', '0');
INSERT INTO ayarlar (ayaradi, ayardeger) VALUES ('notsmssablon', '');
INSERT INTO ayarlar (ayaradi, ayardeger) VALUES ('davranissmssablon', '');
INSERT INTO ayarlar (ayaradi, ayardeger) VALUES ('okumayontemi', '');

INSERT INTO dersler (derskodu, dersadi) VALUES ('1', 'Matematik');
INSERT INTO dersler (derskodu, dersadi) VALUES ('2', 'Türkçe');
INSERT INTO dersler (derskodu, dersadi) VALUES ('3', 'Fen Bilimleri');
INSERT INTO dersler (derskodu, dersadi) VALUES ('4', 'İnkılap Tarihi');
INSERT INTO dersler (derskodu, dersadi) VALUES ('5', 'İngilizce');
INSERT INTO dersler (derskodu, dersadi) VALUES ('6', 'Din Kültürü');


-- One sinavlar row for every exam code the pickers reach (ClassSelectFragment, LessonSelectFragment,
-- ExamNumberFragment): series 0 for classes 5-7 (M, T, F) and 8 (all six lessons), exams 01..20;
-- series 1 for class 8, exams 01..10 (M, T, F) or 01..08 (S, I, D); series 2 for class 8, M, 01..08.
-- sinavadi is the name ExamActionsFragment gives the exam.
INSERT INTO sinavlar (sinavkodu, sinavadi)
WITH RECURSIVE num(n) AS (SELECT 1 UNION ALL SELECT n + 1 FROM num WHERE n < 20),
lesson(ord, letter, name, series1max) AS (VALUES (1, 'M', 'Matematik', 10), (2, 'T', 'Türkçe', 10),
    (3, 'F', 'Fen Bilimleri', 10), (4, 'S', 'İnkılap Tarihi', 8), (5, 'I', 'İngilizce', 8), (6, 'D', 'Din Kültürü', 8)),
grade(g) AS (VALUES (5), (6), (7), (8)),
exam(series, g, ord, letter, name, n) AS (
    SELECT 0, g, ord, letter, name, n FROM grade, lesson, num WHERE g = 8 OR ord <= 3
    UNION ALL SELECT 1, 8, ord, letter, name, n FROM lesson, num WHERE n <= series1max
    UNION ALL SELECT 2, 8, ord, letter, name, n FROM lesson, num WHERE letter = 'M' AND n <= 8)
SELECT '2018' || letter || g || series || printf('%02d', n), name || ' ' || n || '. DENEME'
FROM exam ORDER BY series, g, ord, n;

-- Twenty questions an exam, in soruno order, 5 points each (100 in all). The answer keys are the
-- publisher's data and are not part of this project: dogrucevap is a placeholder key (A, B, C, D
-- in turn) that a teacher replaces by scanning the answer key sheet.
INSERT INTO sorular (sinavid, soruno, konu, dogrucevap, puan)
WITH RECURSIVE num(n) AS (SELECT 1 UNION ALL SELECT n + 1 FROM num WHERE n < 20)
SELECT sinavlar.id, n, '', substr('ABCD', (n - 1) % 4 + 1, 1), 5 FROM sinavlar, num ORDER BY sinavlar.id, n;

-- user_version 6 (= DatabaseHelper.VERSION): neither onCreate nor onUpgrade runs on a fresh copy.
PRAGMA user_version = 6;
