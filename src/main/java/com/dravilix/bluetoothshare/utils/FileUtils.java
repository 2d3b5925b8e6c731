package com.dravilix.bluetoothshare.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Toast;

import com.dravilix.bluetoothshare.R;
import com.dravilix.bluetoothshare.bean.AppInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 * All file operations should be handled  by this class
 */
public class FileUtils {
    static String destFilePath = "";

    /**
     * Shows a dialog asking for the name of the file to be saved.
     *
     * @param context                Application context
     * @param currentDir             Directory the file is saved in
     * @param fileextension          Extension which needs to be appended while
     *                               saving
     * @param fileSaveDialogListener interface to listen file save operation.
     * @return the destination path known when the dialog is shown
     */
    public static String fileSaveDialog(final Activity context, final String currentDir,
                                        final String fileextension, final FileSaveDialogListener fileSaveDialogListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("File Save Dialog");


        builder.setMessage(context.getString(R.string.dest_dir) + currentDir + File.separatorChar);

        LayoutInflater inflater = context.getLayoutInflater();
        builder.setCancelable(false);

        View layout = inflater.inflate(R.layout.save_dialog_layout, null);
        final EditText fileNameEdittext = (EditText) layout.findViewById(R.id.save_edittext);

        builder.setView(layout);

        builder.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                destFilePath = currentDir + File.separatorChar + fileNameEdittext.getText().toString();
                if (!destFilePath.equals(currentDir + File.separatorChar)) {
                    destFilePath += fileextension;
                }

                if (!destFilePath.equals(currentDir + File.separatorChar)) {
                    fileSaveDialogListener.onFileSave(destFilePath);
                    dialog.dismiss();
                } else {
                    fileSaveDialogListener.onFileNameNotFound();
                }
            }
        });

        builder.setNegativeButton("DISCARD", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                destFilePath = "";
                fileSaveDialogListener.onFileSave(destFilePath);
                dialog.dismiss();
            }
        });

        AlertDialog fileSaveAlert = builder.create();
        fileSaveAlert.show();

        return destFilePath;
    }

    /**
     * Get the .apk file of the given application
     *
     * @param appInfo application whose apk to get
     * @return .apk file
     */
    public static File getApkFile(AppInfo appInfo) {
        ResolveInfo resolveInfo = appInfo.getResolveInfo();
        File file = new File(resolveInfo.activityInfo.applicationInfo.publicSourceDir);
        return file;
    }

    /**
     * Open file using available application which are having support for the
     * particular file
     *
     * @param context Application context from which this method is called.
     * @param file    The file that needs to be opened
     */
    public static void startAppForFile(Context context, File file) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
        // fall back to the text after the last dot when no extension is found
        if (fileExtension.equals("")) {
            String filePath = file.getAbsolutePath();
            StringTokenizer stringTokenizer = new StringTokenizer(filePath, ".");
            while (stringTokenizer.hasMoreTokens()) {
                fileExtension = stringTokenizer.nextToken();
            }
        }
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(fileExtension);
        intent.setDataAndType(Uri.fromFile(file), mimeType);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context,
                    context.getString(R.string.no_matching_apps_found),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.unable_to_open_file),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Delete the given file
     *
     * @param fileToDelete file to be deleted
     */
    public static void deleteFile(File fileToDelete) {
        try {
            fileToDelete.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the relative path of the file can help us to save a directory
     * retaining the internal files and directories structure.
     *
     * @param sourceDir   Root of the file location in it's device
     * @param fileToCheck file whose relative path is needed
     * @return path of the file relative to sourceDir
     */
    public static String getRelativePath(String sourceDir, File fileToCheck) {
        String sourceFileRel = fileToCheck.getAbsolutePath().replace(
                sourceDir + File.separatorChar, "");

        if (sourceFileRel.startsWith(File.separator)) {
            sourceFileRel = sourceFileRel.substring(1);
        }
        return sourceFileRel;

    }


    /**
     * Return the parent temp File which stored the
     * <source folder> relative to sourceFile
     *
     * @param sourceFile source file
     */
    public static File makeTempDire(File sourceFile) {
        String temp_dir_str = sourceFile.getParent() + File.separatorChar + "temp";
        File parentTemp = new File(temp_dir_str);
        if (!parentTemp.exists())
            parentTemp.mkdir();

        String newSourceFolder = temp_dir_str + File.separatorChar + sourceFile.getName();
        File destFolder = new File(newSourceFolder);
        if (!destFolder.exists())
            destFolder.mkdir();

        try {
            copyFolder(sourceFile, destFolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return parentTemp;
    }

    /**
     * copy a folder and it's content
     *
     * @param src  sorce folder
     * @param dest destination folder
     */
    public static void copyFolder(File src, File dest) throws IOException {

        if (src.isDirectory()) {

            // if directory not exists, create it
            if (!dest.exists()) {
                dest.mkdir();
                System.out.println("Directory copied from "
                        + src + "  to " + dest);
            }

            // list all the directory contents
            String files[] = src.list();

            for (String file : files) {
                // construct the src and dest file structure
                File srcFile = new File(src, file);
                File destFile = new File(dest, file);
                // recursive copy
                copyFolder(srcFile, destFile);
            }

        } else {
            // if file, then copy it
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dest);

            byte[] buffer = new byte[1024];

            int length;
            // copy the file content in bytes
            try {
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } finally {
                in.close();
                out.close();
            }
            System.out.println("File copied from " + src + " to "
                    + dest);
        }
    }

    /**
     * Returns the icon resource matching the file's extension
     *
     * @param fName file for which the icon is required
     * @return drawable resource id
     */

    public static int getFileIcon(File fName) {
        int icon = -1;
        if (fName.getName().contains(".docx")) {
            icon = R.drawable.ic_docx;
        } else if (fName.getName().contains(".pptx")) {
            icon = R.drawable.ic_pptx;
        } else if (fName.getName().contains(".xlsx")) {
            icon = R.drawable.ic_xlsx;
        } else if (fName.getName().contains(".avi")) {
            icon = R.drawable.ic_avi;
        } else if (fName.getName().contains(".avi")) {
            icon = R.drawable.ic_avi;
        } else if (fName.getName().contains(".doc")) {
            icon = R.drawable.ic_doc;
        } else if (fName.getName().contains(".jpg") || fName.getName().contains(".jpeg")) {
            icon = R.drawable.ic_jpg;
        } else if (fName.getName().contains(".mp3")) {
            icon = R.drawable.ic_mp3;
        } else if (fName.getName().contains(".pdf")) {
            icon = R.drawable.ic_pdf;
        } else if (fName.getName().contains(".png")) {
            icon = R.drawable.ic_png;
        } else if (fName.getName().contains(".ppt")) {
            icon = R.drawable.ic_ppt;
        } else if (fName.getName().contains(".rar")) {
            icon = R.drawable.ic_rar;
        } else if (fName.getName().contains(".txt")) {
            icon = R.drawable.ic_txt;
        } else if (fName.getName().contains(".wav")) {
            icon = R.drawable.ic_wave;
        } else if (fName.getName().contains(".xls")) {
            icon = R.drawable.ic_xls;
        } else if (fName.getName().contains(".zip")) {
            icon = R.drawable.ic_zip;
        } else if (fName.getName().contains(".apk")) {
            icon = R.drawable.ic_apk;
        } else if (fName.getName().contains(".gif")) {
            icon = R.drawable.ic_gif;
        } else if (fName.getName().contains(".mpeg")) {
            icon = R.drawable.ic_mpeg;
        } else if (fName.getName().contains(".mp4")) {
            icon = R.drawable.ic_mp4;
        } else if (fName.getName().contains(".db")) {
            icon = R.drawable.ic_db;
        } else if (fName.getName().contains(".htm")) {
            icon = R.drawable.ic_html;
        } else if (fName.getName().contains(".xml")) {
            icon = R.drawable.ic_xml;
        } else if (fName.getName().contains(".3gp")) {
            icon = R.drawable.ic_3gp;
        } else if (fName.getName().contains(".mkv")) {
            icon = R.drawable.ic_mkv;
        } else if (fName.getName().contains(".ogg")) {
            icon = R.drawable.ic_ogg;
        } else {
            icon = R.drawable.ic_unknown;
        }

        return icon;

    }

    /**
     * Remove the directory tree from the local storage.
     *
     * @param directory directory to be removed
     * @return "true" on successful removal, "false" on failure.
     */
    public static boolean removeDirectory(File directory) {

        if (directory == null)
            return false;
        if (!directory.exists())
            return true;
        if (!directory.isDirectory())
            return false;

        String[] list = directory.list();

        // Some JVMs return null for File.list() when the
        // directory is empty.
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                File entry = new File(directory, list[i]);

                if (entry.isDirectory()) {
                    if (!removeDirectory(entry))
                        return (false);
                } else {
                    if (!entry.delete())
                        return (false);
                }
            }
        }

        return (directory.delete());
    }

    /**
     * read from file given file path and returns it as string
     *
     * @param absolutePath absolute of the file to be read
     * @return string content of the file if file found, else empty string.
     */
    public static String readFromFile(String absolutePath) {

        String ret = "";

        try {
            InputStream inputStream = new FileInputStream(absolutePath);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    while ((receiveString = bufferedReader.readLine()) != null) {
                        stringBuilder.append(receiveString).append('\n');
                    }
                } finally {
                    inputStream.close();
                }
                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

        return ret;
    }
}
