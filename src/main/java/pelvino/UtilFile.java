/*
 * File helpers: file-name parts, existence and size, writing text, copying, listing a folder by
 * extension, and opening a file in an editor. An instance caches the lines of one text file.
 */
package pelvino;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UtilFile {

	private List<String> _arrLines = new ArrayList<String>();	// Lines of the cached text file

	//**********************************************
	//	File name parts
	//**********************************************
	public static String convFileSeparator(String strFn, char cSep) {
		if (strFn == null)
			return null;
		return strFn.replace('/', cSep).replace('\\', cSep);
	}

	// Name without folder and extension: ".../EUR5.txt" gives "EUR5"
	public static String extractFileName(String strFn) {
		String strName = new File(convFileSeparator(strFn, '/')).getName();
		int idxDot = strName.lastIndexOf('.');
		return idxDot > 0 ? strName.substring(0, idxDot) : strName;
	}

	public static String getDirectoryFromFile(String strFn) {
		String strDir = new File(strFn).getParent();
		return strDir == null ? "" : strDir;
	}

	// Index of the extension's dot, or the length when the name has no extension
	private static int indexOfExtension(String strFn) {
		int idxDot = strFn.lastIndexOf('.');
		return idxDot > Math.max(strFn.lastIndexOf('/'), strFn.lastIndexOf('\\')) ? idxDot : strFn.length();
	}

	// Inserts strAdd before the extension: "Pic_1.png" with "Rot" gives "Pic_1Rot.png"
	public static String addToFilename(String strFn, String strAdd) {
		int idxDot = indexOfExtension(strFn);
		return strFn.substring(0, idxDot) + strAdd + strFn.substring(idxDot);
	}

	public static String replaceExtension(String strFn, String strExt) {
		if (strFn == null)
			return null;
		return strFn.substring(0, indexOfExtension(strFn)) + "." + strExt;
	}

	public static String getNowPrefix() {
		return UtilDateTime.getCurrentDateTimePrefix();
	}

	//**********************************************
	//	File state
	//**********************************************
	public static boolean isFileExisting(String strFn) {
		return strFn != null && new File(strFn).isFile();
	}

	// 0 when the folder exists, -1 otherwise
	public static int isDirectory(String strDir) {
		return new File(strDir).isDirectory() ? 0 : -1;
	}

	// -1 when the file is missing
	public static long getFileSize(String strFn) {
		File file = new File(strFn);
		return file.isFile() ? file.length() : -1;
	}

	// True when both names lead to the same file; nMode is not used
	public static boolean isFileEqual(String strFn1, String strFn2, int nMode) {
		if (strFn1 == null || strFn2 == null)
			return false;
		return new File(strFn1).toPath().toAbsolutePath().normalize()
				.equals(new File(strFn2).toPath().toAbsolutePath().normalize());
	}

	public static int deleteFile(String strFn) {
		return new File(strFn).delete() ? 0 : -1;
	}

	// Creates the parent folders of a file path
	public static int makeDirectoryFromFile(String strFn) {
		File dir = new File(strFn).getAbsoluteFile().getParentFile();
		return (dir == null || dir.isDirectory() || dir.mkdirs()) ? 0 : -1;
	}

	//**********************************************
	//	Writing
	//**********************************************
	public static int writeStringToFile(String strText, String strFn, boolean bAppend) {
		try {
			makeDirectoryFromFile(strFn);
			Files.writeString(new File(strFn).toPath(), strText, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
					bAppend ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
			return 0;
		} catch (IOException e) {
			System.err.println(e.getMessage());
			return -1;
		}
	}

	public int writeListToFile(List<String> arrLines, String strFn) {
		return writeStringToFile(String.join(System.lineSeparator(), arrLines) + System.lineSeparator(), strFn, false);
	}

	public int fileCopy(String strFnSrc, String strFnDst, boolean bOverwrite) {
		try {
			makeDirectoryFromFile(strFnDst);
			if (bOverwrite)
				Files.copy(new File(strFnSrc).toPath(), new File(strFnDst).toPath(), StandardCopyOption.REPLACE_EXISTING);
			else
				Files.copy(new File(strFnSrc).toPath(), new File(strFnDst).toPath());
			return 0;
		} catch (IOException e) {
			System.err.println(e.getMessage());
			return -1;
		}
	}

	//**********************************************
	//	Reading
	//**********************************************
	// Number of lines read, -1 when the file is missing
	public int cacheTextFile(String strFn) {
		_arrLines.clear();
		try {
			_arrLines.addAll(Files.readAllLines(new File(strFn).toPath(), StandardCharsets.UTF_8));
			return _arrLines.size();
		} catch (IOException e) {
			return -1;
		}
	}

	public String getFileLine(int idxLine) {
		if (idxLine < 0 || idxLine >= _arrLines.size())
			return "";
		return _arrLines.get(idxLine);
	}

	// Adds the paths of the files in strDir with extension strExt, sorted by name
	public int expandFolderByExtension(String strDir, List<String> arrFiles, String strExt) {
		File[] files = new File(strDir).listFiles((dir, name) -> name.toLowerCase().endsWith("." + strExt.toLowerCase()));
		if (files == null)
			return 0;
		Arrays.sort(files);
		for (File file : files)
			arrFiles.add(file.getPath());
		return files.length;
	}

	//**********************************************
	//	Open a file in an editor and wait until it is closed: strEditor, else $EDITOR, else
	//	notepad on Windows. Returns the editor's exit code, -1 without an editor.
	//**********************************************
	public int showFile(String strFn, String strEditor) {
		if (strEditor == null)
			strEditor = System.getenv("EDITOR");
		if ((strEditor == null || strEditor.isBlank()) && File.separatorChar == '\\')
			strEditor = "notepad";
		if (strEditor == null || strEditor.isBlank())
			return -1;
		List<String> arrCmd = new ArrayList<String>(Arrays.asList(strEditor.trim().split("\\s+")));
		arrCmd.add(strFn);
		try {
			return new ProcessBuilder(arrCmd).inheritIO().start().waitFor();
		} catch (Exception e) {
			System.err.println(e.getMessage());
			return -1;
		}
	}
}
