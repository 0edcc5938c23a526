package com.ralnoro.stubs.promotion;

import com.ralnoro.metadata.logical.BaseLogicalObject;
import com.ralnoro.metadata.logical.common.PrivateObjectImportUtility;
import com.ralnoro.metadata.logical.generatedtransform.GeneratedTransformExportItem;
import com.ralnoro.metadata.logical.generatedtransform.GeneratedTransformExportListener;
import com.ralnoro.metadata.logical.generatedtransform.GeneratedTransformImportListener;
import com.ralnoro.metadata.logical.job.BusinessRuleFlowConnectionType;
import com.ralnoro.metadata.logical.job.JobExportListener;
import com.ralnoro.metadata.logical.job.JobImportListener;
import com.ralnoro.metadata.promotion.ConnectionPoint;
import com.ralnoro.metadata.promotion.ConnectionTypeInterface;
import com.ralnoro.metadata.promotion.ImportItemInterface;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.metadata.promotion.visuals.connections.AbstractConnectionPanel;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.stubs.metadata.MetadataObject;
import com.ralnoro.stubs.metadata.MetadataRepository;
import com.ralnoro.workspace.Workspace;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the desktop promotion tool: plays the host's part of an import of a package into a
 * repository (the job listener's callbacks in the host's order, the generated transform listener's
 * analysis), then of an export of what it imported (the jobs' connection analysis, the generated
 * transforms' related objects) and of a rename of the generated transforms, and prints what the
 * plug-ins did.
 * Arguments: the repository's metadata file, the package folder (see ImportOperation) and the
 * folder of the application servers' files; by default those of src/main/resources/promotion-example
 * and target/promotion-output.
 */
public class PromotionExample {

    private static final ObjectType TRANSFORM = new ObjectType("GeneratedTransform", "Prototype");

    public static void main(String[] args) throws Exception {
        String example = "src/main/resources/promotion-example/";
        String metadataFile = args.length > 0 ? args[0] : example + "target.xml";
        File packageFolder = new File(args.length > 1 ? args[1] : example + "package");
        File output = new File(args.length > 2 ? args[2] : "target/promotion-output");
        System.setProperty("promotion.appserver.dir", output.getPath());
        MetadataRepository repository = MetadataRepository.load(metadataFile);
        MdFactory factory = new MdFactory(repository);
        Workspace.setMdFactory(factory);
        Map<String, String> before = snapshot(repository);

        System.out.println("== Import of " + packageFolder + " into " + metadataFile);
        ImportOperation operation = new ImportOperation(packageFolder, factory, new Log(System.out, true));
        JobImportListener listener = new JobImportListener(new ObjectType("Job", "Job"));
        listener.setStatusLine(System.out);
        System.out.println("Connection types: " + names(listener.getConnectionTypes()));
        System.out.println("Substitution types: " + names(listener.getSubstitutionTypes()));
        BusinessRuleFlowConnectionType ruleFlows = new BusinessRuleFlowConnectionType(operation);
        AbstractConnectionPanel panel = (AbstractConnectionPanel) Class.forName(ruleFlows.getPanelName())
            .getConstructor(ImportOperationInterface.class, ConnectionTypeInterface.class).newInstance(operation, ruleFlows);
        System.out.println(ruleFlows.getConnectionTypeName() + " connections (" + ruleFlows.getLocalizedTypeName() + "): "
            + panel.getPanelTitle() + " / " + panel.getPanelBorderLabel() + " / " + panel.getPanelDescription() + " / "
            + panel.getDefaultSelectionValue() + " / help " + panel.getHelpTopicSuffix());

        List items = operation.getItems("Job");
        System.out.println("analyzeObjectsToImport: " + listener.analyzeObjectsToImport(operation, items));
        operation.answerConnections();
        System.out.println("updateConnectionPoints: " + listener.updateConnectionPoints(operation, items, new ArrayList()));
        System.out.println("updateObjects: " + listener.updateObjects(operation, items));
        System.out.println("importContent: " + listener.importContent(operation, items));
        GeneratedTransformImportListener transformImport = new GeneratedTransformImportListener(TRANSFORM);
        System.out.println("analyzeObjectsToImport of generated transforms: "
            + transformImport.analyzeObjectsToImport(operation, operation.getItems("GeneratedTransform")));

        System.out.println("Connection points:");
        for (Object point : operation.getConnectionManager().getConnections(true)) {
            System.out.println("  " + point);
        }
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            ImportItemInterface item = (ImportItemInterface) iterator.next();
            List<String> points = new ArrayList<String>();
            for (Object point : item.getConnectionPoints()) {
                points.add(((ConnectionPoint) point).getMetadataType() + " " + ((ConnectionPoint) point).getName());
            }
            System.out.println("Substitutions of " + item.getName() + ": " + item.getSubstitutions() + ", properties "
                + operation.getPropertiesManager().getSubstitutionProperties(item) + "; connection points " + points);
        }
        System.out.println("Metadata changes:");
        Map<String, String> after = snapshot(repository);
        for (Map.Entry<String, String> value : after.entrySet()) {
            if (!value.getValue().equals(before.get(value.getKey()))) {
                System.out.println("  " + value.getKey() + ": " + before.get(value.getKey()) + " -> " + value.getValue());
            }
        }
        System.out.println("Files on the application servers (" + output + "):");
        print(output, output.getPath().length());

        System.out.println("== Export from " + metadataFile);
        ExportOperation export = new ExportOperation(factory, new Log(System.out, false));
        JobExportListener jobs = new JobExportListener(new ObjectType("Job", "Job"));
        List jobItems = export.createExportItems(jobs, imported(operation, "Job"));
        System.out.println("analyzeObjectsToExport: " + jobs.analyzeObjectsToExport(export, jobItems));
        for (Object point : export.getConnectionManager().getConnections(true)) {
            if (!((ConnectionPoint) point).getAssociatedObjects().isEmpty()
                || ((ConnectionPoint) point).getUserDefinedProperties().size() > 0) {
                System.out.println("  " + point);
            }
        }
        GeneratedTransformExportListener transforms = new GeneratedTransformExportListener(TRANSFORM);
        System.out.println("Generated transforms, connection types " + names(transforms.getConnectionTypes()));
        List transformObjects = imported(operation, "GeneratedTransform");
        for (Object each : export.createExportItems(transforms, transformObjects)) {
            GeneratedTransformExportItem transform = (GeneratedTransformExportItem) each;
            System.out.println("  " + transform.getName() + " depends on: " + transform.getRelatedObjects(0)
                + ", used by: " + transform.getRelatedObjects(1));
        }
        for (Object each : transformObjects) {
            BaseLogicalObject transform = (BaseLogicalObject) each;
            if (transform.isRenameAllowed()) {
                transform.rename(transform.getName() + " (promoted)", null);
                System.out.println("Renamed " + transform.getID() + " in the repository: " + repository.get(transform.getID()).getName());
            }
            else {
                System.out.println(transform + " may not be renamed");
            }
        }
    }

    /** The logical objects of what the import made or replaced of the package's items of the public type. */
    private static List imported(ImportOperation operation, String publicType) throws Exception {
        List objects = new ArrayList();
        for (Object each : operation.getItems(publicType)) {
            ImportItemInterface item = (ImportItemInterface) each;
            if (item.getTargetID() != null) {
                objects.add(operation.getMetadataFactory().getOMIUtil().getMetadataAllDepths(operation.getStore(),
                    item.getTypeInterface().getMetadataType(), item.getTargetID(), null, null, "", 0));
            }
        }
        return PrivateObjectImportUtility.getLogicalObjects(objects);
    }

    private static String names(Class[] types) {
        List<String> names = new ArrayList<String>();
        for (Class type : types) {
            names.add(type.getSimpleName());
        }
        return names.toString();
    }

    /** Each attribute (but the dates) and association of each object, as "A5.J1/Job Name". */
    private static Map<String, String> snapshot(MetadataRepository repository) {
        Map<String, String> values = new TreeMap<String, String>();
        for (MetadataObject object : repository.getAll()) {
            for (Map.Entry<String, String> attribute : object.getAttributes().entrySet()) {
                if (!attribute.getKey().startsWith("Metadata")) {
                    values.put(object + " " + attribute.getKey(), attribute.getValue());
                }
            }
            for (String association : object.getAssociationNames()) {
                values.put(object + " " + association, object.getAssociated(association).toString());
            }
        }
        return values;
    }

    private static void print(File file, int prefix) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                print(files[i], prefix);
            }
            else {
                System.out.println("  " + files[i].getPath().substring(prefix) + " (" + files[i].length() + " bytes)");
            }
        }
    }
}
