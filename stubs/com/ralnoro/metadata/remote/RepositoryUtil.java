package com.ralnoro.metadata.remote;

import com.ralnoro.stubs.metadata.MetadataRepository;

/**
 * Stand-in for the metadata server's desktop client API: facts about repositories (the project
 * repositories are named in the metadata file, see MetadataRepository).
 */
public class RepositoryUtil {

    private final MetadataRepository repository;

    RepositoryUtil(MetadataRepository repository) {
        this.repository = repository;
    }

    public boolean isProjectType(String repositoryId) {
        return repository.isProject(repositoryId);
    }
}
