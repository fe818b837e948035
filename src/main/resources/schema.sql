CREATE TABLE IF NOT EXISTS smart_score_manage (
    id INT PRIMARY KEY,
    term VARCHAR(64),
    score_item VARCHAR(255),
    parent_id INT NOT NULL DEFAULT 0,
    score_num DOUBLE,
    deleted TINYINT NOT NULL DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS smart_evaluate_tdetail (
    id INT PRIMARY KEY,
    card_no VARCHAR(64),
    term VARCHAR(64),
    score_item VARCHAR(255),
    parent_id INT NOT NULL DEFAULT 0,
    score_num DOUBLE,
    own_num DOUBLE,
    deleted TINYINT NOT NULL DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS smart_evaluate_teacher (
    id INT AUTO_INCREMENT PRIMARY KEY,
    card_no VARCHAR(64),
    name VARCHAR(64),
    term VARCHAR(64),
    subject VARCHAR(64),
    class_name VARCHAR(64),
    total_score DOUBLE,
    lowing_score DOUBLE,
    evaluate_detail TEXT,
    deleted TINYINT NOT NULL DEFAULT 0
) DEFAULT CHARSET = utf8mb4;
