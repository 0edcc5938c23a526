/*
 * Checks Comment's defaults and rules. A new comment has normal priority, empty text and no
 * attachments. setPriority throws for a value outside the three levels and keeps the earlier
 * level. One added attachment makes hasAttachments true, and toString begins with the id and the
 * unset fields.
 */
package com.ralnoro.svcs.comments.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.svcs.attachments.client.Attachment;

import org.junit.Test;

public class CommentTest {

    @Test
    public void priorityAcceptsOnlyTheThreeLevels() {
        Comment comment = new Comment();
        assertTrue(comment.isNormalPriority());
        comment.setPriority(Comment.HIGH_PRIORITY);
        assertTrue(comment.isHighPriority());
        try {
            comment.setPriority((short) 4);
            fail("priority 4 accepted");
        }
        catch (IllegalArgumentException expected) {
            assertTrue(comment.isHighPriority());
        }
    }

    @Test
    public void missingTextReadsEmptyAndAttachmentsAreCounted() {
        Comment comment = new Comment();
        assertEquals("", comment.getText());
        assertFalse(comment.hasAttachments());
        comment.addAttachment(new Attachment());
        assertTrue(comment.hasAttachments());
        comment.setId(42);
        // Only the start of toString is compared, so fields printed after the text can change
        // without failing here.
        assertTrue(comment.toString().startsWith("Comment: ID=42/null [author=null, subject=null, text=,"));
    }
}
