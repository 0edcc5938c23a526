/*
 * Asks the Job relationship support service for the relationships of sample jobs and compares
 * them, flattened by ContentTestSupport.lines, to exact expected lists, so both content and order
 * count. Each model line is followed by its own relationship lines, and "(added)" marks a model
 * that does not contain its primary resource. Two tests edit the MetadataRepository to reach cases
 * the sample data lacks. They undo those edits in a finally block, so the sample data is back as
 * it was for whatever runs next.
 */
package com.ralnoro.svcs.content.platform.dm.dao;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnoro.stubs.metadata.MetadataObject;
import com.ralnoro.stubs.metadata.MetadataRepository;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The relationships of the sample jobs, as the "Job" relationship support service computes them.
 */
public class JobRelationshipDAOTest extends ContentTestSupport {

    @Autowired
    MetadataRepository metadata;

    @Test
    public void stepsTablesColumnsWorkTablesPromptsAndGeneratedTransforms() throws Exception {
        signIn();
        // The job's model comes first with its own relationships, then models for the objects
        // reached from it. A5.W1 is listed twice under the job, once after each step, but gets one
        // model, and its three columns are marked embedded.
        assertEquals(asList("A5.J1/Job",
            "A5.J1/Job I A5.P1/Prompt 150",
            "A5.J1/Job I A5.S1/TransformationStep 228",
            "A5.J1/Job I A5.W1/WorkTable 229",
            "A5.J1/Job I A5.S2/TransformationStep 228",
            "A5.J1/Job I A5.W1/WorkTable 229",
            "A5.P1/Prompt",
            "A5.P1/Prompt D A5.T1/PhysicalTable 32",
            "A5.S1/TransformationStep",
            "A5.S1/TransformationStep D A5.T3/ExternalTable 223",
            "A5.S1/TransformationStep D A5.T1/PhysicalTable 32",
            "A5.W1/WorkTable (added)",
            "A5.W1/WorkTable I A5.WC1/Column 33 embedded",
            "A5.W1/WorkTable I A5.WC2/Column 33 embedded",
            "A5.W1/WorkTable I A5.WC3/Column 33 embedded",
            "A5.W1/WorkTable D A5.S1/TransformationStep 228",
            "A5.WC1/Column",
            "A5.WC1/Column D A5.C5/Column 33",
            "A5.WC2/Column",
            "A5.WC2/Column D A5.C8/Column 33",
            "A5.WC2/Column D A5.C1/Column 33",
            "A5.WC3/Column",
            "A5.WC3/Column D A5.C2/Column 33",
            "A5.S2/TransformationStep",
            "A5.S2/TransformationStep I A5.P2/Prompt 150",
            "A5.S2/TransformationStep A A5.CAS2/ConditionActionSet 218",
            "A5.S2/TransformationStep D A5.W1/WorkTable 229",
            "A5.S2/TransformationStep A A5.G1/Prototype 227",
            "A5.P2/Prompt",
            "A5.P2/Prompt D A5.P3/Prompt 150",
            "A5.T2/PhysicalTable (added)",
            "A5.T2/PhysicalTable D A5.S2/TransformationStep 228",
            "A5.C3/Column",
            "A5.C3/Column D A5.WC2/Column 33 embedded",
            "A5.C4/Column",
            "A5.C4/Column D A5.WC3/Column 33 embedded"), relationshipsOf("Job", JOB, "A5.J1/Job"));
    }

    /**
     * Map A5.SP1 is listed under the job but gets no model line of its own.
     */
    @Test
    public void storedProcessSource() throws Exception {
        signIn();
        assertEquals(asList("A5.J2/Job",
            "A5.J2/Job A A5.SP1/ClassifierMap 52",
            "A5.J2/Job I A5.S3/TransformationStep 228",
            "A5.J2/Job I A5.S4/TransformationStep 228",
            "A5.S3/TransformationStep",
            "A5.S3/TransformationStep D A5.T3/ExternalTable 223",
            "A5.T4/PhysicalTable (added)",
            "A5.T4/PhysicalTable D A5.S3/TransformationStep 228",
            "A5.C6/Column",
            "A5.C6/Column D A5.C5/Column 33",
            "A5.C7/Column",
            "A5.C7/Column D A5.C8/Column 33",
            "A5.S4/TransformationStep",
            "A5.S4/TransformationStep D A5.T4/PhysicalTable 32",
            "A5.S4/TransformationStep A A5.G1/Prototype 227"), relationshipsOf("Job", JOB, "A5.J2/Job"));
    }

    /**
     * A prompt of both a step and its transformation is modeled once; the queue reader's step has
     * no transformation; the scoring map's column mappings are left out.
     */
    @Test
    public void scoringSourcesQueuesAndNestedJobs() throws Exception {
        signIn();
        // Step A5.S8 refers to job A5.J2, which shows up only as a relationship, not as a model.
        assertEquals(asList("A5.J3/Job",
            "A5.J3/Job I A5.S5/TransformationStep 228",
            "A5.J3/Job I A5.S6/TransformationStep 228",
            "A5.J3/Job I A5.S7/TransformationStep 228",
            "A5.J3/Job I A5.S8/TransformationStep 228",
            "A5.S5/TransformationStep",
            "A5.S5/TransformationStep I A5.P5/Prompt 150",
            "A5.S5/TransformationStep D A5.T4/PhysicalTable 32",
            "A5.S5/TransformationStep D A5.MR1/MiningResult 186",
            "A5.S5/TransformationStep D A5.BR1/Transformation 188",
            "A5.S5/TransformationStep D A5.DL1/Transformation 232",
            "A5.P5/Prompt",
            "A5.P5/Prompt D A5.T4/PhysicalTable 32",
            "A5.T5/PhysicalTable (added)",
            "A5.T5/PhysicalTable D A5.S5/TransformationStep 228",
            "A5.S6/TransformationStep",
            "A5.S6/TransformationStep D A5.T5/PhysicalTable 32",
            "A5.Q1/MessageQueue (added)",
            "A5.Q1/MessageQueue D A5.S6/TransformationStep 228",
            "A5.S7/TransformationStep",
            "A5.S7/TransformationStep D A5.Q1/MessageQueue 197",
            "A5.S8/TransformationStep",
            "A5.S8/TransformationStep D A5.J2/Job 164"), relationshipsOf("Job", JOB, "A5.J3/Job"));

        // the nested job's step without its job, e.g. once that job is deleted
        metadata.setAssociated(metadata.get("A5.S8"), "Transformations", new ArrayList<MetadataObject>());
        try {
            // With its transformation list emptied, the step must still get its model rather than
            // failing or being dropped.
            assertTrue(relationshipsOf("Job", JOB, "A5.J3/Job").contains("A5.S8/TransformationStep"));
        }
        finally {
            // Puts A5.J2 back as the step's transformation, as in the sample data, even when the
            // assertion above fails.
            metadata.setAssociated(metadata.get("A5.S8"), "Transformations", asList(metadata.get("A5.J2")));
        }
    }

    @Test
    public void objectsOfUnknownPublicTypesAreLeftOutOfTheirPrompts() throws Exception {
        signIn();
        // Gives A5.P3 and A5.T1 the public type InformationMap instead of their own.
        metadata.setAttribute(metadata.get("A5.P3"), "PublicType", "InformationMap");
        metadata.setAttribute(metadata.get("A5.T1"), "PublicType", "InformationMap");
        try {
            List<String> lines = relationshipsOf("Job", JOB, "A5.J1/Job");
            // 36 is the length of the first test's list for A5.J1, so two lines fewer are
            // expected. The prompts still keep their models, and step A5.S1 keeps its link to
            // A5.T1.
            assertEquals(36 - 2, lines.size());
            assertTrue(lines.containsAll(asList("A5.P1/Prompt", "A5.P2/Prompt", "A5.S1/TransformationStep D A5.T1/PhysicalTable 32")));
        }
        finally {
            // Restores the sample public types so the first test's list holds again.
            metadata.setAttribute(metadata.get("A5.P3"), "PublicType", "Prompt");
            metadata.setAttribute(metadata.get("A5.T1"), "PublicType", "PhysicalTable");
        }
    }
}
