package com.ralnoro.metadata.remote;

/**
 * Stand-in for the metadata server's desktop client API: a prompt, the
 * metadata type of prompts in the repository (a proxy made by MdObjectStore).
 */
public interface Prompt extends AbstractPrompt {
}
