-- PostgreSQL schema of the web application; applied by .ci/run and the README's steps.

-- relationship store
-- Resources (objects), their attributes, the typed relationships between them and their attributes,
-- relationship types, id mappings (external id -> internal id per namespace), task timestamps.
-- A relationship's dependent_resource_id has no foreign key: deleting a resource removes only the
-- relationships it owns.
CREATE TABLE IF NOT EXISTS rel_resource (
    resource_id   serial PRIMARY KEY,
    id            varchar(255) NOT NULL,
    object_type   bigint NOT NULL,
    label         varchar(1024),
    analysis_date timestamp
);
CREATE TABLE IF NOT EXISTS rel_resource_attribute (
    resource_id integer NOT NULL REFERENCES rel_resource ON DELETE CASCADE,
    name        varchar(255) NOT NULL,
    value       text,
    PRIMARY KEY (resource_id, name)
);
CREATE TABLE IF NOT EXISTS rel_relationship (
    relationship_id       serial PRIMARY KEY,
    resource_id           integer NOT NULL REFERENCES rel_resource,
    dependent_resource_id integer NOT NULL,
    rel_type              varchar(32) NOT NULL
);
CREATE TABLE IF NOT EXISTS rel_relationship_attribute (
    relationship_id integer NOT NULL REFERENCES rel_relationship ON DELETE CASCADE,
    name            varchar(255) NOT NULL,
    value           text,
    PRIMARY KEY (relationship_id, name)
);
CREATE TABLE IF NOT EXISTS rel_relationship_type (
    type_id     serial PRIMARY KEY,
    rel_type    varchar(32) NOT NULL,
    name        varchar(255),
    label       varchar(255),
    directional boolean NOT NULL
);
INSERT INTO rel_relationship_type (rel_type, name, label, directional)
SELECT t.rel_type, t.name, t.label, t.directional
FROM (VALUES ('D', 'Dependency', 'Depends on', true),
             ('I', 'Inclusion', 'Includes', true),
             ('A', 'Association', 'Associated with', false)) AS t (rel_type, name, label, directional)
WHERE NOT EXISTS (SELECT 1 FROM rel_relationship_type r WHERE r.rel_type = t.rel_type);
CREATE TABLE IF NOT EXISTS rel_id_mapping (
    id                 varchar(64) PRIMARY KEY,
    external_id        varchar(1024) NOT NULL,
    object_type        bigint NOT NULL,
    namespace          varchar(255) NOT NULL,
    owning_id          varchar(255),
    owning_object_type bigint
);
CREATE TABLE IF NOT EXISTS rel_timestamp (
    name        varchar(64) PRIMARY KEY,
    "timestamp" timestamp
);

-- user tickets
CREATE TABLE IF NOT EXISTS sas_user_x_ticket (
    ticket_id     VARCHAR(256) PRIMARY KEY,
    user_id       VARCHAR(256) NOT NULL,
    creation_dttm BIGINT       NOT NULL,
    person        VARCHAR(256)
);
