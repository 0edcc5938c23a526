package com.ralnoro.stubs.promotion;

import com.ralnoro.metadata.logical.generatedtransform.GeneratedTransformExportItem;
import com.ralnoro.metadata.logical.generatedtransform.GeneratedTransformExportListener;
import com.ralnoro.metadata.logical.job.BusinessRuleFlowConnectionType;
import com.ralnoro.metadata.logical.job.JobExportListener;
import com.ralnoro.metadata.logical.job.JobImportListener;
import com.ralnoro.metadata.promotion.ConnectionTypeInterface;
import com.ralnoro.metadata.promotion.ExportItemInterface;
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
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the desktop promotion tool: plays the host's part of an import of a package into a
 * repository (the job listener's callbacks in the host's order), then of an export from it (a job's
 * connection analysis, a generated transform's related objects), and prints what the plug-ins did.
 * Arguments: the repository's metadata file, the package folder (see ImportOperation) and the
 * folder of the application servers' files; by default those of src/main/resources/promotion-example
 * and target/promotion-output.
 */
public class PromotionExample {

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

        System.out.println("Connection points:");
        for (Object point : operation.getConnectionManager().getConnections(true)) {
            System.out.println("  " + point);
        }
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            ImportItemInterface item = (ImportItemInterface) iterator.next();
            System.out.println("Substitutions of " + item.getName() + ": " + item.getSubstitutions() + ", properties "
                + operation.getPropertiesManager().getSubstitutionProperties(item));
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
        ExportItemInterface job = jobs.createExportItem("Load customer dimension", "A5.J10", jobs.getTypeInterface());
        System.out.println("analyzeObjectsToExport: " + jobs.analyzeObjectsToExport(export, Arrays.asList(job)));
        for (Object point : export.getConnectionManager().getConnections(true)) {
            if (((com.ralnoro.metadata.promotion.ConnectionPoint) point).getAssociatedObjects().contains(job)
                || ((com.ralnoro.metadata.promotion.ConnectionPoint) point).getUserDefinedProperties().size() > 0) {
                System.out.println("  " + point);
            }
        }
        GeneratedTransformExportListener transforms =
            new GeneratedTransformExportListener(new ObjectType("GeneratedTransform", "Prototype"));
        GeneratedTransformExportItem transform = (GeneratedTransformExportItem) transforms
            .createExportItem("Summary Statistics", "A5.G1", transforms.getTypeInterface());
        transform.setExportOperation(export);
        System.out.println("Generated transform " + transform.getName() + ", connection types "
            + names(transforms.getConnectionTypes()));
        System.out.println("  depends on: " + transform.getRelatedObjects(0));
        System.out.println("  used by: " + transform.getRelatedObjects(1));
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
