/*
 * Collects the objects that go along with an exported generated transformation, reading them from
 * the metadata server through the export operation's factory. getRelatedObjects branches on the
 * relationship type. Type 0 gathers the prototype's notes and documents and the objects its
 * prompts use. Type 1 gathers the logical objects of jobs whose transformation steps use the same
 * Class property value, and any other type yields an empty list. Each branch loads the prototype
 * into its own object store, disposes the store in a finally block, and wraps failures in
 * LogicalTypeException.
 */
package com.ralnoro.metadata.logical.generatedtransform;

import com.ralnoro.metadata.logical.LogicalTypeException;
import com.ralnoro.metadata.logical.RelatedObjectsInterface;
import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.metadata.logical.common.PrivateObjectImportUtility;
import com.ralnoro.metadata.logical.document.DocumentUtil;
import com.ralnoro.metadata.logical.note.NoteUtil;
import com.ralnoro.metadata.promotion.DefaultExportItem;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
* An export item implementation for a Generated Transformation.
* This object uses the ExportOperation's <code>getMetadataFactory()</code> method
* to get the current MdFactory which is used to create the MdObjectStore to get
* related objects from the object.
*/
public class GeneratedTransformExportItem extends DefaultExportItem implements RelatedObjectsInterface
{
    Map m_mapOptionValues;

    public GeneratedTransformExportItem(String name, String id, TransportableTypeInterface type)
    {
        super(name, id, type);
    }

    /**
    * Returns a List of RelatedObject instances with type relationshipType.
    */
    public java.util.List getRelatedObjects(int relationshipType) throws LogicalTypeException
    {
        // Starts empty and is returned unchanged for relationship types other than 0 and 1.
        java.util.List lLogicalObjects = new ArrayList();
        try
        {
            // Relies on _exportOperation being set, because the factory comes from the export in
            // progress.
            com.ralnoro.metadata.remote.MdFactory factory = _exportOperation.getMetadataFactory();
            if (relationshipType == 0)
            {
                // The option flags are passed unchanged to getMetadataAllDepths, and both branches
                // use the same value.
                int iOptions = 268;
                MdObjectStore mdStore = factory.createObjectStore(null, "GeneratedTransformExportItem.getRelatedObjects");
                try
                {
                    // Get the prototype, documents and notes associated with this GeneratedTransform
                    Prototype mdPrototype = (Prototype) factory.getOMIUtil().getMetadataAllDepths(mdStore, "Prototype",
                        getID(), null, null,
                        "<Templates><Prototype><Documents/><Notes/></Prototype></Templates>", iOptions);
                    // A prototype that can't be found under this item's ID is an error, not an
                    // empty result.
                    if (mdPrototype == null)
                    {
                        throw new LogicalTypeException("Couldn't find corresponding metadata object "
                            + "for generated transformation \"" + getName() + "\".");
                    }

                    // Add the notes and documents to the lLogicalObjects list
                    lLogicalObjects.addAll(NoteUtil.getDependentNotes(mdPrototype));
                    // Results are appended in order (notes, documents, then prompt objects), and
                    // duplicates across the three are not removed.
                    lLogicalObjects.addAll(DocumentUtil.getDependentDocuments(mdPrototype));

                    // add logical objects that are used in prompt
                    lLogicalObjects.addAll(PrivateObjectImportUtility.getLogicalObjectsUsedByPrompts(
                        _exportOperation, mdPrototype));

                }
                catch(MdException mde)
                {
                    // Metadata and service failures are wrapped so that callers see only
                    // LogicalTypeException, and the store is still disposed.
                    throw new LogicalTypeException(mde);
                }
                catch (ServiceException e) 
                {
	                throw new LogicalTypeException(e);
                }
                finally
                {
                    mdStore.dispose();
                }
            }
           else if (relationshipType == 1)
            {
                //find transformation steps
            	int iOptions = 268;
                MdObjectStore mdStore = factory.createObjectStore(null, "GeneratedTransformExportItem.getRelatedObjects");
                try
                {
                    // This template loads only the prototype's properties and property sets, with
                    // the names and default values needed to find its Class property.
                    Prototype mdPrototype = (Prototype) factory.getOMIUtil().getMetadataAllDepths(mdStore, "Prototype", 
                        getID(), null, null, 
                        "<Templates><Prototype Name=\"\"><Properties/><PropertySets/></Prototype><Property PropertyRole=\"\" PropertyName=\"\" DefaultValue=\"\"><StoredConfiguration/></Property><PropertySet Name=\"\" Desc=\"\"/><TextStore StoredText=\"\"/></Templates>", 
                        iOptions);
                    if (mdPrototype == null)
                    {
                        throw new LogicalTypeException("Couldn't find corresponding metadata object " + "for generated transformation \"" + getName() + "\".");
                    }

                    // Only properties named Class are followed, and the default value of each one
                    // is what other properties are matched against.
                    List properties = mdPrototype.getProperties();
                    for (Iterator iterator = properties.iterator(); iterator.hasNext();) {
						Property prop = (Property) iterator.next();
						if ("Class".equals(prop.getName())) {
							String classid = prop.getDefaultValue();
							int flags = 268435852;
							// Selects every property named Class whose DefaultValue equals this
							// one. For a classid of X the search is *[@Name='Class' and
							// @DefaultValue='X']. The value is inserted into the query text as it
							// stands.
							String options = "<XMLSELECT search=\"*[@Name='Class' and @DefaultValue='" + classid + "']\"/>";
							// Pulls in each matching property's associated objects, the activities
							// of each step and the jobs of each activity, so the nested loops
							// below can walk them.
							String template = "<Templates><Property><AssociatedObject/></Property><TransformationStep><Activities/></TransformationStep><TransformationActivity><Jobs/></TransformationActivity></Templates>";
							// The search runs in the repository that holds this prototype's Class
							// property.
							String strReposID = mdStore.getFactory().getOMIUtil().getReposIdFromMetadataObject(prop);
							// The XMLSELECT options are appended after the template and passed as
							// one string, and the flags value is passed unchanged.
							List usedProperties = mdStore.getFactory().getOMIUtil().getMetadataObjectsSubset(mdStore, strReposID, prop.getCMetadataType(), flags, template+options, false);
							for (Iterator propIter = usedProperties.iterator(); propIter.hasNext();) 
							{
								Property usedProperty = (Property) propIter.next();
								List assocObjs = usedProperty.getAssociatedObjects();
								for (Iterator assocObjIter = assocObjs.iterator(); assocObjIter.hasNext();) 
								{
									Root assocObj = (Root) assocObjIter.next();
									// Associated objects that are not transformation steps are
									// ignored.
									if (assocObj instanceof TransformationStep)
									{
										TransformationStep tStep = (TransformationStep) assocObj;
										List activities = tStep.getActivities();
										for (Iterator activitiesIter = activities.iterator(); activitiesIter.hasNext();) 
										{
											TransformationActivity ta = (TransformationActivity) activitiesIter.next();
											List jobs = ta.getJobs();
											for (Iterator jobsIter = jobs.iterator(); jobsIter.hasNext();) 
											{
												Job job = (Job) jobsIter.next();
												// The walk goes property, then step, then activity,
												// then job. Each job is mapped to a logical object,
												// nulls are dropped, and a job reached through
												// several steps is added once for each path.
												SimpleLogicalObjectInterface logicalObj = PrivateObjectImportUtility.getLogicalFromJOMAObject(job);
												if (logicalObj != null)
												{
													lLogicalObjects.add(logicalObj);
												}
											}
										}
									}		
								}
							}
						}
	                }
                }
                catch (MdException e) 
                {
					// Metadata failures in this branch are wrapped too, and the finally block
					// still disposes the store.
					throw new LogicalTypeException(e);
                }
                finally
                {
                    mdStore.dispose();
                }
            }
        }
        catch(RemoteException e)
        {
            // Remote failures from either branch, including store creation, are wrapped in the
            // same exception type.
            throw new LogicalTypeException(e);
        }
        return lLogicalObjects;
    }
}
