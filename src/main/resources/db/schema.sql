-- PostgreSQL schema of the web application; applied by .ci/run and the README's steps.

-- relationship store

-- user tickets
