-- PostgreSQL schema of the web application; applied by .ci/run and the README's steps.

-- relationship store

-- user tickets
CREATE TABLE IF NOT EXISTS sas_user_x_ticket (
    ticket_id     VARCHAR(256) PRIMARY KEY,
    user_id       VARCHAR(256) NOT NULL,
    creation_dttm BIGINT       NOT NULL,
    person        VARCHAR(256)
);
