package com.ralnoro.svcs.content.relationship.impl;

import com.ralnoro.svcs.content.relationship.client.report.RelationshipDescriptor;
import com.ralnoro.svcs.content.relationship.client.report.RelationshipFilter;
import com.ralnoro.svcs.content.relationship.client.report.ResourceDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is responsible for filtering a relationship structure using a post-order filtering algorithm. Post-order
 * filtering processes nodes from bottom-to-top during a post-order traversal. If a leaf node meets the filter criteria,
 * the node and the entire path back to the subject are kept. If a leaf does not meet the criteria, then the node is
 * removed.
 *
 */
class PostOrderFilter {

	/**
	 * Every node starts INCOMPLETE. VALID nodes are kept and skipped by later passes.
	 */
	static enum State {
		VALID, INCOMPLETE
	}

	/**
	 * Prunes the subject's relationships in place through removeRelationship and returns nothing.
	 * A null filter leaves the subject unchanged.
	 */
	void filterSubject(ResourceDescriptor subject, RelationshipFilter relationshipFilter) {

		//no filter specified so done
		if (relationshipFilter == null) {
			return;
		}

		int scanAttempt = 0;
		// Each pass settles about one more level from the bottom, so a tree needs roughly depth +
		// 1 passes. Past 100 passes, nodes still INCOMPLETE are left in place.
		int maxAttempts = 100;

		boolean doneProcessing=false;
		TreeNode subjectNode=createTree(subject);
		// The subject has no relationship to test, so it is never removed. Marking it VALID lets
		// the scan judge only its descendants.
		subjectNode.setState(State.VALID);
		while (doneProcessing==false && scanAttempt < maxAttempts) {
			scanAttempt++;
			filterTree(subjectNode,relationshipFilter);
			//scan the entire tree to see if there are any children that are still INCOMPLETE
			//which would mean we need to continue looping
			doneProcessing=scanTree(subjectNode);
		}
	}

	//will return true if we scan the entire tree to see if there are no more INCOMPLETE nodes in the tree
	//if we are done, then no relationships have to be removed and we can exit from the overall filter process.
	boolean scanTree(TreeNode node) {
				
		// Returns at the first INCOMPLETE node found. Subtrees under VALID nodes are still walked.
		if (node.getState()==State.INCOMPLETE) {
			return false;
		}
		
		List<TreeNode> children=node.getChildren();
		for (TreeNode child : children) {
			if (scanTree(child)==false)
				return false;
		}
		return true;
	}
	
	/**
	 * Performs one pass, deciding leaves and promoting parents whose children are all decided. A
	 * node whose children were all removed in an earlier pass counts as a leaf and is tested
	 * against the filter itself.
	 */
	private void filterTree(TreeNode parent, RelationshipFilter relationshipFilter) {
		
		//get the list of immediate TreeNode children objects
		List<TreeNode> children=parent.getChildren();
		//convert them to array so that we can remove the invalid children from the children list without exceptions
		TreeNode[] childrenArray = children.toArray(new TreeNode[children.size()]);
			
		//process the list of children
		for (TreeNode child : childrenArray) {

			//if child is valid , then can skip it as we know we dont need to remove that node
			State childState=child.getState();
			
			if (childState==State.INCOMPLETE) {
				//check if the child is a leaf node
				if (child.isLeaf()) {
						//get the relationship so we can check the relationship-related filters
						RelationshipDescriptor relationship=child.getRelationship();
						//check to see that relationship matches filter, and that the related resource matches filter
						if (ReportingUtil.isRelationshipFilterMatch(relationshipFilter, relationship) &&
								ReportingUtil.isContentFilterMatch(relationshipFilter.getContentFilter(), relationship.getRelatedResource())) {
							// A matching leaf keeps its whole path. Each ancestor becomes VALID in
							// a later pass once all its remaining children are VALID.
							child.setState(State.VALID);
						}
						else {
							// Also drops the relationship from the parent's resource, so the
							// caller's descriptor tree is pruned, not only this tree.
							parent.removeChild(child);
						}
				}
				else {
					//if it is not a leaf node, then know node should be VALID when all of its children are VALID
					//check all of its children to see if they are VALID
					if (child.hasProcessedChildren()) {
						//if child already has a nonzero list of children, and all those children have been processed
						//then mark the child 
						//as being VALID
						child.setState(State.VALID);
					}
					else {
						//keep calling recursively down the tree until you eventually get to a node
						//where will know how to mark it as VALID (either a leaf node or a non-leaf node
						//whose children are all VALID)
						filterTree(child,relationshipFilter);
					}
				}
			}
		}
	}

    TreeNode createTree(ResourceDescriptor resource) {
        return createTree(resource, new HashSet<ResourceDescriptor>());
    }

    /**
     * Builds one node per related resource, and each child carries the relationship that led to
     * it. A null or empty relationship list gives a leaf, and so does a resource already on the
     * path from the subject (a cycle).
     */
    private TreeNode createTree(ResourceDescriptor resource, Set<ResourceDescriptor> path) {

        TreeNode parentNode = new TreeNode(resource);

        List<RelationshipDescriptor> relationships = resource.getRelationships();
        if (relationships != null && relationships.isEmpty() == false && path.add(resource)) {
            for (RelationshipDescriptor relationship : relationships) {

                ResourceDescriptor relatedResource = relationship.getRelatedResource();
                TreeNode childNode = createTree(relatedResource, path);
                childNode.setRelationship(relationship);
                parentNode.addChild(childNode);
            }
            path.remove(resource);
        }

        return parentNode;
    }


     class TreeNode {

        public TreeNode(ResourceDescriptor resource) {
            this.resource = resource;
        }

        public int getChildCount() {
            return (children == null) ? 0 : children.size();
        }

        /**
         * An emptied children list also counts as a leaf. That is how a node stripped of all
         * children gets tested.
         */
        public boolean isLeaf() {
            return getChildCount() == 0;
        }

        public void addChild(TreeNode childNode) {
            if (children == null) {
                children = new ArrayList<TreeNode>();
            }
            children.add(childNode);
        }

        public void removeChild(TreeNode childNode) {
            // A child that is absent or already removed is ignored, so its relationship is removed
            // from the resource at most once.
            if (children != null && children.contains(childNode)) {
                children.remove(childNode);
                resource.removeRelationship(childNode.getRelationship());
            }
        }

        /**
         * Returns true when there are no children. filterTree calls it only on non-leaf nodes.
         */
        public boolean hasProcessedChildren() {

			//consider that the list of children is empty to be VALID as well
            if (children != null && children.isEmpty() == false) {

				//if any child is still INCOMPLETE, then this is not yet valid
                for (TreeNode child : children) {
                    if (child.getState() == State.INCOMPLETE) {
                        return false;
                    }
                }
            }
            return true;
        }
		
		public void setRelationship(RelationshipDescriptor relationship) {
			this.relationship=relationship;
		}
		
		public RelationshipDescriptor getRelationship() {
			return relationship;
		}
		
		public State getState() {
			return state;
		}
		
		public void setState(State s) {
			state=s;
		}

        public ResourceDescriptor getResource() {
            return resource;
        }

        public List<TreeNode> getChildren() {
			// A shared immutable empty list is returned, so callers must not add to it.
			if (children==null) {
				return Collections.emptyList();
			}
			else {
				return children;
			}
        }

        @Override
        public String toString() {
            // Only the root built by createTree has no relationship.
            if (relationship == null) {
                return resource.toString() + " (subject)";
            }
            else {
                return relationship.toString();
            }
        }
        private State state = State.INCOMPLETE;
        private ResourceDescriptor resource;
        private RelationshipDescriptor relationship;
        private List<TreeNode> children;
    }
}
