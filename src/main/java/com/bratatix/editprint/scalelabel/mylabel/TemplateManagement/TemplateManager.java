/*
 * Maps template paths to files and reads and writes them. Every path hangs off the static
 * templates directory, which setTemplatesDirectory must set before any other call. From there the
 * storage number picks LocalStorage or SharedStorage, and the TemplatePath parts name the nested
 * folders and the file. The list methods scan those folders, and the read and save methods move
 * one template's text as UTF-8.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateManagement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Templates are files under the templates directory (AppConfigs.main_dir_name in the app's files
 * directory, set by MyLabelApplication before any activity runs):
 * <storage>/<root>/<user>/<device>/<category>/<name>.json, where storage 0 (local) and storage 1
 * (shared) are separate folders.
 */
public class TemplateManager {
    public static final String TemplateFileEnding = ".json";

    /**
     * Set by setTemplatesDirectory; every file path below is built from it.
     */
    private static File m_templatesDirectory;

    public static void setTemplatesDirectory(File templatesDirectory) {
        m_templatesDirectory = templatesDirectory;
    }

    private static File getStorageDirectory(int storage) {
        // Storage 0 is local; any other number is shared.
        return new File(m_templatesDirectory, storage == 0 ? "LocalStorage" : "SharedStorage");
    }

    private static File getDeviceDirectory(int storage, String root, String user, String device) {
        return new File(new File(new File(getStorageDirectory(storage), root), user), device);
    }

    private static File getTemplateFile(int storage, TemplatePath path) {
        // For storage 0, root LocalTemplates, user AllUser, device 203dpi, category A and name B,
        // this gives <dir>/LocalStorage/LocalTemplates/AllUser/203dpi/A/B.json.
        File categoryDirectory = new File(getDeviceDirectory(storage, path.m_templateRoot, path.m_templateUser, path.m_templateDevice), path.m_templateCategory);
        return new File(categoryDirectory, path.m_templateName + TemplateFileEnding);
    }

    public static String getTemplatesUndoRedoStagingDirectory() {
        File directory = new File(m_templatesDirectory, "UndoRedoStaging");
        // Creating the folder on each call lets callers write into the returned path at once.
        directory.mkdirs();
        return directory.getAbsolutePath();
    }

    /**
     * The category folders of a device, sorted by name.
     */
    public static List<String> getTemplateCategoryList(int storage, String root, String user, String device) {
        List<String> categories = new ArrayList<String>();
        File[] files = getDeviceDirectory(storage, root, user, device).listFiles();
        // listFiles gives null for a missing or unreadable folder, which yields an empty list.
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    categories.add(file.getName());
                }
            }
        }
        // Natural String order is case-sensitive: "Z" sorts before "a".
        Collections.sort(categories);
        return categories;
    }

    /**
     * The names (without file ending) of the templates of a category, sorted.
     */
    public static List<String> getTemplateNameList(int storage, String root, String user, String device, String category) {
        List<String> names = new ArrayList<String>();
        File[] files = new File(getDeviceDirectory(storage, root, user, device), category).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (file.isFile() && name.endsWith(TemplateFileEnding)) {
                    // "Label.json" has 10 characters; taking away the 5 of ".json" keeps "Label".
                    names.add(name.substring(0, name.length() - TemplateFileEnding.length()));
                }
            }
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Returns null when the template can't be read.
     */
    public static String readTemplateFormContentFromPath(int storage, TemplatePath path) {
        try {
            FileInputStream inputStream = new FileInputStream(getTemplateFile(storage, path));
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                // read returns -1 at the end of the file, which ends the loop.
                while ((count = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, count);
                }
                return outputStream.toString("UTF-8");
            } finally {
                inputStream.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // Covers a missing file as well as any read failure.
            return null;
        }
    }

    /**
     * Writes the content, creating the folders; replaces a template of the same path.
     */
    public static boolean saveTemplateFormContentToPath(int storage, TemplatePath path, String content) {
        try {
            File file = getTemplateFile(storage, path);
            // The result of mkdirs is not checked; if the folders could not be made, opening the
            // stream fails and the method returns false.
            file.getParentFile().mkdirs();
            // Opening the stream truncates an existing file, which is how a template of the same
            // path is replaced.
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                outputStream.write(content.getBytes("UTF-8"));
            } finally {
                outputStream.close();
            }
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }
}
