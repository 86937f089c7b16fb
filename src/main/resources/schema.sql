-- code_training 数据库结构 (MariaDB)
-- 可以重复执行：已有的库和表保持不变。Boolean 字段存 'T' / 'F'。
CREATE DATABASE IF NOT EXISTS code_training DEFAULT CHARACTER SET utf8mb4;
USE code_training;

-- 用户
CREATE TABLE IF NOT EXISTS USER_INFO (
    USER_CODE         varchar(32)  NOT NULL,
    USER_NAME         varchar(100),
    LOGIN_NAME        varchar(100),
    USER_PIN          varchar(100),
    USER_TYPE         varchar(10),
    PHONE_NUMBER      varchar(20),
    USER_STATUS       varchar(10),
    user_sex          varchar(10),
    AVATAR_IMAGE      varchar(256),
    USER_BIRTHDAY     datetime,
    VIP_PERIOD_DATE   datetime,
    QQ_NO             varchar(20),
    WECHAT_NO         varchar(64),
    GITHUB_ID         varchar(64),
    EMAIL_NO          varchar(100),
    USER_INTEGRAL     int,
    USER_GRADE        int,
    INNER_DESC        varchar(500),
    CREATE_TIME       datetime,
    LAST_ACCESS_TOKEN varchar(64),
    PRIMARY KEY (USER_CODE)
);

-- 验证码，每个手机号或邮箱一条
CREATE TABLE IF NOT EXISTS VERIFY_CODE (
    VERIFY_ID   varchar(100) NOT NULL,
    RAND_CODE   varchar(20),
    SEND_TIME   datetime,
    SEND_PARAMS varchar(500),
    PRIMARY KEY (VERIFY_ID)
);

-- 课程计划
CREATE TABLE IF NOT EXISTS COURSE_PLAN (
    PLAN_ID          varchar(32)  NOT NULL,
    PLAN_NAME        varchar(200),
    PLAN_TYPE        varchar(20),
    PLAN_LEVEL       int,
    COURSE_SUM       int,
    logo_image       varchar(256),
    PLAN_STATUS      varchar(10),
    PLAN_DESC        varchar(1000),
    CREATE_USER      varchar(32),
    LAST_UPDATE_TIME datetime,
    CREATE_TIME      varchar(32),
    PRIMARY KEY (PLAN_ID)
);

-- 课件
CREATE TABLE IF NOT EXISTS COURSE_WARE (
    COURSE_ID        varchar(32)  NOT NULL,
    PLAN_ID          varchar(32),
    COURSE_SERIAL    int,
    COURSE_TYPE      varchar(10),
    COURSE_STATUS    varchar(10),
    COURSE_TITLE     varchar(200),
    COVER_IMAGE      varchar(256),
    ESTIMATED_TIME   int,
    BY_STANDARD      int,
    TOTAL_SCORE      int,
    COURSE_DESC      varchar(1000),
    CREATE_USER      varchar(32),
    LAST_UPDATE_TIME datetime,
    CREATE_TIME      datetime,
    PRIMARY KEY (COURSE_ID)
);

-- 题目；CASE_CONTENT 上的全文索引供题目搜索的 match ... against 使用
CREATE TABLE IF NOT EXISTS CASE_INFO (
    CASE_ID          varchar(32)  NOT NULL,
    CASE_CATALOG     varchar(10),
    CASE_TYPE        varchar(10),
    CASE_STATUS      varchar(10),
    COURSE_ID        varchar(32),
    PLAN_ID          varchar(32),
    CASE_TITLE       varchar(200),
    CASE_CONTENT     longtext,
    CASE_SERIAL      int,
    CASE_SCORE       int,
    CASE_GRADE       int,
    CASE_TAGS        varchar(500),
    PRE_CASE_ID      varchar(32),
    OPTIONS_SUM      int,
    STANDARD_ANSWER  longtext,
    PROGRAM_TEMPLATE longtext,
    TEST_SUM         int,
    CREATE_USER      varchar(32),
    CREATE_TIME      datetime,
    FAVOR_SCORE      int,
    PASSED_USER      int,
    TIME_LIMIT       bigint,
    SPACE_LIMIT      bigint,
    COMPARISON_MODE  varchar(10),
    code_restrict    text,
    JUDGING_CODE     longtext,
    PRIMARY KEY (CASE_ID),
    FULLTEXT KEY IDX_CASE_CONTENT (CASE_CONTENT)
);

-- 测试用例生成器
CREATE TABLE IF NOT EXISTS TEST_CASE_BUILDER (
    CASE_ID          varchar(32)  NOT NULL,
    BUILD_INPUT      char(1),
    INPUT_BUILDER    longtext,
    BUILD_OUTPUT     char(1),
    OUTPUT_BUILDER   longtext,
    begin_Case_No    int,
    build_sum        int,
    last_update_user varchar(32),
    last_update_time datetime,
    PRIMARY KEY (CASE_ID)
);

-- 用户参加的课程计划
CREATE TABLE IF NOT EXISTS USER_PLAN (
    USER_CODE         varchar(32)  NOT NULL,
    PLAN_ID           varchar(32)  NOT NULL,
    START_TIME        datetime,
    USER_PLAN_STATUS  varchar(10),
    COMPLETED_COURSES int,
    JOIN_PLAN_TYPE    varchar(10),
    PLAN_SCORE        int,
    LAST_UPDATE_TIME  datetime,
    PRIMARY KEY (USER_CODE, PLAN_ID)
);

-- 用户学习的课件
CREATE TABLE IF NOT EXISTS USER_COURSE (
    USER_CODE         varchar(32)  NOT NULL,
    COURSE_ID         varchar(32)  NOT NULL,
    PLAN_ID           varchar(32),
    COMPLETION_STATUS varchar(10),
    COURSE_SCORE      int,
    START_TIME        datetime,
    DEADLINE_TIME     datetime,
    LAST_UPDATE_TIME  datetime,
    PRIMARY KEY (USER_CODE, COURSE_ID)
);

-- 用户做题情况
CREATE TABLE IF NOT EXISTS USER_CASE (
    USER_CODE        varchar(32)  NOT NULL,
    CASE_ID          varchar(32)  NOT NULL,
    COURSE_ID        varchar(32),
    TRAIN_STATUS     varchar(10),
    USER_SCORE       int,
    CASE_RECORD      text,
    TRY_TIMES        int DEFAULT 0,
    PASS_TIMES       int DEFAULT 0,
    LAST_UPDATE_TIME datetime,
    PRIMARY KEY (USER_CODE, CASE_ID)
);

-- 用户提交的程序
CREATE TABLE IF NOT EXISTS USER_PROGRAM (
    PROGRAM_ID       varchar(32)  NOT NULL,
    user_code        varchar(32),
    COURSE_ID        varchar(32),
    case_id          varchar(32),
    PROGRAM_NAME     varchar(200),
    PROGRAM_STATUS   varchar(10),
    PROGRAM_SCORE    int,
    RUNNING_TIME     int,
    MEMORY_SIZE      int,
    PROGRAM_CODE     longtext,
    PROGRAM_SIZE     int,
    RUN_INFORMATION  longtext,
    TEST_CASE_SUM    int,
    PASS_CASE_SUM    int,
    LAST_UPDATE_TIME datetime,
    PRIMARY KEY (PROGRAM_ID)
);

-- 心得（题解）
CREATE TABLE IF NOT EXISTS USER_EXPERIENCE (
    EXPERIENCE_ID      varchar(32)  NOT NULL,
    USER_CODE          varchar(32),
    EXPERIENCE_TITLE   varchar(200),
    EXPERIENCE_CONTENT longtext,
    EXPERIENCE_TYPE    varchar(10),
    REL_OBJECT_ID      varchar(32),
    EXPERIENCE_STATUS  varchar(10),
    RATE_TIMES         int DEFAULT 0,
    RATE_SUM           int DEFAULT 0,
    AVG_RATING         float,
    REVIEW_TIME        datetime,
    REVIEWER           varchar(32),
    REVIEW_COMMENTS    varchar(1000),
    RECORD_TIME        datetime,
    LAST_UPDATE_TIME   datetime,
    PRIMARY KEY (EXPERIENCE_ID)
);

-- 心得评分，PROFIT_ID 为心得编号
CREATE TABLE IF NOT EXISTS EXPERIENCE_RATING (
    PROFIT_ID   varchar(32)  NOT NULL,
    user_code   varchar(32)  NOT NULL,
    LIKE_TIME   datetime,
    user_RATING int,
    PRIMARY KEY (PROFIT_ID, user_code)
);

-- 用户反馈
CREATE TABLE IF NOT EXISTS USER_FEEDBACK (
    FEEDBACK_ID      varchar(32)  NOT NULL,
    REL_FEEDBACK_ID  varchar(32),
    USER_CODE        varchar(32),
    FEEDBACK_TYPE    varchar(10),
    REPLY_SUM        int DEFAULT 0,
    REL_OBJECT_ID    varchar(32),
    FEEDBACK_STATUE  varchar(10),
    FEEDBACK_CONTENT text,
    NEED_CALL_BACK   varchar(10),
    BACK_PHONE       varchar(20),
    RECORD_USER      varchar(32),
    FEEDBACK_TIME    datetime,
    LAST_UPDATE_TIME datetime,
    PRIMARY KEY (FEEDBACK_ID)
);

-- 系统通知
CREATE TABLE IF NOT EXISTS SYSTEM_NOTIFY (
    NOTIFY_ID         varchar(32)  NOT NULL,
    NOTIFY_TYPE       varchar(10),
    NOTIFY_STATUS     varchar(10),
    NOTIFY_USER_TYPE  varchar(10),
    NOTIFY_SUBJECT    varchar(200),
    NOTIFY_CONTENT    text,
    NOTICE_TIME       datetime,
    NOTIFY_VALID_DATE datetime,
    EDIT_USER_CODE    varchar(32),
    PRIMARY KEY (NOTIFY_ID)
);

-- 发给用户的通知
CREATE TABLE IF NOT EXISTS USER_NOTIFY (
    USER_CODE      varchar(32)  NOT NULL,
    NOTIFY_ID      varchar(32)  NOT NULL,
    NOTIFY_TYPE    varchar(10),
    NOTICE_TIME    datetime,
    NOTIFY_SUBJECT varchar(200),
    NOTIFY_CONTENT text,
    READING_TIME   datetime,
    READ_STATUS    varchar(10),
    REL_OPT_TYPE   varchar(10),
    REL_OPT_ID     varchar(32),
    PRIMARY KEY (USER_CODE, NOTIFY_ID)
);

-- 通知阅读状态
CREATE TABLE IF NOT EXISTS NOTIY_USER_STATUS (
    NOTIFY_ID    varchar(32)  NOT NULL,
    USER_CODE    varchar(32)  NOT NULL,
    READ_STATUS  varchar(10),
    READING_TIME datetime,
    PRIMARY KEY (NOTIFY_ID, USER_CODE)
);

-- 平台声明文档
CREATE TABLE IF NOT EXISTS STATEMENT_DOC (
    doc_id        varchar(32)  NOT NULL,
    doc_code      varchar(64),
    doc_name      varchar(200),
    doc_version   varchar(20),
    has_published char(1),
    doc_content   longtext,
    doc_order     varchar(20),
    create_time   datetime,
    CREATE_USER   varchar(32),
    PRIMARY KEY (doc_id)
);

-- VIP 购买记录
CREATE TABLE IF NOT EXISTS PURCHASE_RECORD (
    PURCHASE_ID     varchar(32)  NOT NULL,
    USER_CODE       varchar(32),
    PURCHASE_DATE   datetime,
    PURCHASE_PERIOD varchar(50),
    OLD_VIP_DATE    datetime,
    NEW_VIP_DATE    datetime,
    IS_present      char(1),
    LINKED_GIFT_ID  varchar(64),
    REMARKS         varchar(500),
    PRIMARY KEY (PURCHASE_ID)
);

-- VIP 卡批次
CREATE TABLE IF NOT EXISTS VIP_CARD_BATCH (
    BATCH_ID      varchar(64)  NOT NULL,
    CARD_SUM      int,
    SOLD_SUM      int DEFAULT 0,
    CARD_TYPE     varchar(20),
    CARD_CYCLE    varchar(50),
    CARD_PRICE    int,
    REMARKS       varchar(500),
    CREATOR       varchar(32),
    CREATION_TIME datetime,
    PRIMARY KEY (BATCH_ID)
);

-- VIP 卡
CREATE TABLE IF NOT EXISTS VIP_CARD (
    CARD_ID         varchar(64)  NOT NULL,
    CARD_STATUS     varchar(10),
    BATCH_ID        varchar(64),
    REDEEM_PIN      varchar(64),
    CARD_USING_TIME datetime,
    CARD_TYPE       varchar(20),
    CARD_CYCLE      varchar(50),
    CARD_PRICE      int,
    SALES_TIME      datetime,
    SALES_CHANNEL   varchar(50),
    SALES_STAFF     varchar(50),
    PAYMENT_CHANNEL varchar(50),
    LINKED_USER     varchar(32),
    TRANSACTION_ID  varchar(100),
    CREATION_TIME   datetime,
    CREATE_USER     varchar(32),
    PRIMARY KEY (CARD_ID)
);

-- Some given SQL names these tables in lower case; on a server with case-sensitive table names
-- these views answer it.
CREATE OR REPLACE VIEW user_info AS SELECT * FROM USER_INFO;
CREATE OR REPLACE VIEW user_case AS SELECT * FROM USER_CASE;
CREATE OR REPLACE VIEW user_program AS SELECT * FROM USER_PROGRAM;
CREATE OR REPLACE VIEW case_info AS SELECT * FROM CASE_INFO;
CREATE OR REPLACE VIEW experience_rating AS SELECT * FROM EXPERIENCE_RATING;
CREATE OR REPLACE VIEW vip_card AS SELECT * FROM VIP_CARD;
