/*
 * Backs up and restores the app's database file, its default shared-preferences XML and its
 * contact rows through one Java-serialized Backup object in the external storage root. Backup
 * closes the database, reads both files into FileContent objects, gathers the contacts and writes
 * the Backup. Restore reads it back through a class filter, rewrites each database file from its
 * bytes, replays the preferences XML into Preference and then replaces the contact rows. Both
 * flows copy any file they overwrite to a ".temp" sibling and copy it back on failure. currentOp,
 * set by the two Run...InBackground methods, tells ExecuteBKG which flow to run.
 */
package com.prisazo.ablacklist.business;

import android.content.Context;
import android.os.Environment;

import com.prisazo.abl.collections.Backup;
import com.prisazo.abl.collections.ContactBackup;
import com.prisazo.abl.collections.FileContent;
import com.prisazo.ablacklist.R;
import com.prisazo.ablacklist.db.ContactListDB;
import com.prisazo.ablacklist.db.DbHelper;
import com.prisazo.ablacklist.ui.ABlackListApplication;
import com.prisazo.ablacklist.ui.activity.MainSettingsPrefAct;
import com.prisazo.ablacklist.util.IExecuteInBKG;
import com.prisazo.ablacklist.util.RunInBackground;
import com.prisazo.ablacklist.util.RunInBackground.OperationType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BackupProcess implements IExecuteInBKG {
	/**
	 * Process1 selects backup, Process2 selects restore, and NotDefined makes ExecuteBKG return
	 * false.
	 */
	private OperationType currentOp = OperationType.NotDefined;
	private RunInBackground bkgProcess;
	private Context ctx;	
	
	public BackupProcess(Context ctx) {
		this.ctx = ctx;
		bkgProcess = new RunInBackground(this.ctx);
	}
	
	public String getExtStore() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	/**
	 * This is the same file that CheckSDCardBackupFile looks for: ABlacklist.bak directly under
	 * the external storage root.
	 */
	public String getSDCardOutputFile() {
		return getExtStore() + File.separator + BACKUP_FILENAME;
	}
	
	public void RunBackupInBackground() {
		// currentOp must be set before Execute, because ExecuteBKG reads it to choose the flow.
		currentOp = OperationType.Process1;
		bkgProcess.Execute(this);
	}
	
	public void RunRestoreInBackground() {
		currentOp = OperationType.Process2;
		bkgProcess.Execute(R.string.txtWaitRestoring, this);
	}
	
	private static final String BACKUP_FILENAME = "ABlacklist.bak"; 
	
	/**
	 * Returns true only if storage is mounted, both files can be read and the Backup serializes.
	 * On a failed write, the previous backup file is restored from its .temp copy.
	 */
	public boolean RunBackup() {
		boolean result = false;
		if (CheckSDCard()) {
			FileContent ablFile = new FileContent(DbHelper.DATABASE, FileContent.FileType.Database);
			setFullName(ablFile);

			ABlackListApplication.getInstance().CloseDb();

			// ReadFileContent also returns true when the file is absent, leaving its content
			// unset; only a read error stops the backup here.
			if (ReadFileContent(ablFile)) {
				FileContent sharedPFile = new FileContent(ABlackListApplication.getInstance().
						getApplicationContext().getPackageName(), FileContent.FileType.SharedPreferences);
				setFullName(sharedPFile);
				if (ReadFileContent(sharedPFile)) {
					// The database comes first and the preferences second; restore walks the array
					// in this order.
					FileContent[] arrFileContent = { ablFile, sharedPFile };
				
					ContactListDB cDB = new ContactListDB(ctx);
					List<ContactBackup> lstContactBackup = cDB.getAllContatsToBackup();
					
					Backup backup = new Backup(arrFileContent, lstContactBackup, 
							ABlackListApplication.getInstance().getAppVersionInt());
					
					String pathBakFile = getSDCardOutputFile();
					// With no earlier backup this returns true without making a copy. A failed
					// write then finds no .temp file to roll back to.
					if (CreateBackupFile(pathBakFile)) {
						result = SerializeBackupToSDCard(backup);
						if (result == false) // roll back
						{
							RestoreBackupFile(pathBakFile);
						}
						// erase the copy file
						CleanTempFile(pathBakFile);
					}
				}
			}
		}
		// result
		return result;
	}

	/**
	 * Returns true only when every stored file was restored. Target directories are checked before
	 * anything is overwritten, and contacts are replaced only after all files succeed.
	 */
	public boolean RunRestore() {
		boolean result = false;
		boolean doRollback = false;
		if (CheckSDCard()) {
			if (CheckSDCardBackupFile()) {
				// Null when the file can't be read or holds a class outside the allowed packages.
				Backup bk = DeserializeBackupFromSDCard();
				if (bk == null)
					return result;
				
				if (!CanRestore(bk))
					return result;
				
				// check structure of every file to restore
				for (FileContent fc : bk.getArrFileContent()) {
					setFullName(fc);
					
					if (CheckStructure(fc) == false)
						return result;
				}
				
				ABlackListApplication.getInstance().CloseDb();
				
				// Only non-preference files join this list, since they are the only ones copied to
				// .temp. Preferences already replayed through Preference are not undone by the
				// rollback loop.
				List<FileContent> lstRollBack = new ArrayList<FileContent>();
				for (FileContent fc : bk.getArrFileContent()) {
					if (fc.getFileType().equals(FileContent.FileType.SharedPreferences)) {
						if (RestoreProperties(fc.getContent()) == false) {
							doRollback = true;
							break;
						}
						else
							MainSettingsPrefAct.MUST_RELOAD = true;
					}
					else {
						// The current file is copied to .temp before it is overwritten, so it can
						// be copied back later.
						if (CreateBackupFile(fc.getFullName()) == false)
							return result;
						
						lstRollBack.add(fc);
						
						if (ReplaceOriginalFile(fc)== false) {
							doRollback = true;
							break;
						}
					}
				}
				
				result = true;
				if (doRollback)
				{
					for (FileContent fc : lstRollBack) {
						RestoreBackupFile(fc.getFullName());
					}	
					result = false;
				}
				else {
					// borro las entradas de la tabla de contacto para insertar los de nuevo
					ContactListDB cDB = new ContactListDB(ctx);
					cDB.deleteAllContactsBeforeRestore();
					
					cDB.restoreContacts(bk.getListContactBackup());
					
					ABlackListApplication app = ABlackListApplication.getInstance();
					app.GetPreference().setGoogleAppVersion(app.getAppVersionName());
				}
				
				// Runs after both success and rollback, as does the .temp cleanup below.
				Interception.getInstance().CleanDivertToVoiceMailInBackground();
				
				for (FileContent fc : lstRollBack) {
					CleanTempFile(fc.getFullName());
				}
			}
		}
		return result;
	}
	
	/**
	 * Accepts every backup; the version stored in Backup is not checked.
	 */
	private boolean CanRestore(Backup bk) {
		return true;
	}
	
	/**
	 * True when the target's parent directory exists or can be created, for example a missing
	 * shared_prefs directory. A path with no parent gives false.
	 */
	private boolean CheckStructure(FileContent file) {
		boolean result = false;
		
		String path = file.getFullName();
		
		File f = new File(path);
		String parent = f.getParent();
		if (parent == null)
			return result;

		File fp = new File(parent);
		if (fp.exists() == false){
			fp.mkdirs();
			
			if (fp.exists() == false)
				return result;
		}
		
		result = true;
		
		return result;
	}
	
	/**
	 * Deletes path + ".temp"; a missing file is ignored because the result of delete is unused.
	 */
	private void CleanTempFile(String path) {
		String pathBak = path + ".temp";
		File f = new File(pathBak);
		
		try {
			f.delete();
		} catch (Exception ex) {
			
		}
	}
	
	/**
	 * Maps the name attribute of each element tagged tp to its value. For example, <int name="x"
	 * value="5"/> gives x→5. For string elements the value is the text child, or null when the
	 * element is empty. With duplicate names the later one wins.
	 */
	private HashMap<String, String> getHashParams(Document doc, String tp) {
		HashMap<String, String> hm = new HashMap<String, String>();
		
		NodeList nList = doc.getElementsByTagName(tp);

		for (int temp = 0; temp < nList.getLength(); temp++) {

			Node nNode = nList.item(temp);
	 
			if (nNode.getNodeType() == Node.ELEMENT_NODE) {
		 
				Element eElement = (Element) nNode;
		 
				String name = eElement.getAttribute("name");
				String value = null;
				if (tp.equalsIgnoreCase("String")) {
					if (eElement.hasChildNodes())
						value = eElement.getFirstChild().getNodeValue();
				}
				else {
					value = eElement.getAttribute("value");	
				}
				
				hm.put(name, value);
			}
		}
		
		return hm;
	}
	/**
	 * Type names are compared ignoring case, so "boolean" matches "Boolean". An unknown type stops
	 * at the first entry. A parse error, such as a null int value, throws out to
	 * RestoreProperties, which then returns false.
	 */
	private void putPreferences(HashMap<String, String> hm, String tp) {
		Preference p = ABlackListApplication.getInstance().GetPreference();
		
		for (Map.Entry<String, String> e: hm.entrySet()) {
				if (tp.equalsIgnoreCase("Integer")) {
					p.putValue(e.getKey(),  Integer.parseInt(e.getValue()));
				}
				else if (tp.equalsIgnoreCase("String")) {
					p.putValue(e.getKey(), e.getValue());
				}
				else if (tp.equalsIgnoreCase("Boolean")) {
					p.putValue(e.getKey(),  Boolean.parseBoolean(e.getValue()));
				}
				else if (tp.equalsIgnoreCase("Long")) {
					p.putValue(e.getKey(),  Long.parseLong(e.getValue()));
				}
				else if (tp.equalsIgnoreCase("Float")) {
					p.putValue(e.getKey(),  Float.parseFloat(e.getValue()));
				}
				else {
					break;
				}
		}		
	}
	/**
	 * Parses the saved preferences XML, clears Preference and writes each typed value back.
	 * Returns false for null content or any exception. A failure after Reset leaves the
	 * preferences partly written.
	 */
	private boolean RestoreProperties(byte[] content) {
		boolean result = false;
		if (content == null)
			return result;
		
		Preference p = ABlackListApplication.getInstance().GetPreference();
		
		try
		{
			ByteArrayInputStream bs = new ByteArrayInputStream(content);
			
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			// never resolve external entities from the backup file
			dBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document doc = dBuilder.parse(bs);
			// Reset only once the file has been read, so that a broken one leaves the settings as they were.
			p.Reset();
			
			// Types are replayed in this fixed order; within one type the order follows the
			// HashMap.
			putPreferences(getHashParams(doc, "boolean"), "boolean");
			putPreferences(getHashParams(doc, "int"), "integer");
			putPreferences(getHashParams(doc, "long"), "long");
			putPreferences(getHashParams(doc, "string"), "string");
			// por las dudas pongo también float...
			putPreferences(getHashParams(doc, "float"), "float");
			
			bs.close();
			
			// Switch Icon to currently saved
			Icons.GetInstance().switchAppIcon(p.getCurrentIconAct());
			
			// Marks the session authenticated once the preferences are in place.
			ABlackListApplication.getInstance().setAuthenticated(true);
			
			// just sleep for a moment
			Thread.sleep(4000);			
			result = true;
		}
		catch(Exception ex)
		{
			
		}
		return result;
	}

	/**
	 * Returns true even when no database file existed, because the result of delete is ignored;
	 * only an exception gives false.
	 */
	public static boolean DeleteDatabase(Context ctx) {
		boolean result = false;
		try
		{
			File fbak = new File(ctx.getDatabasePath(DbHelper.DATABASE).getAbsolutePath());
			fbak.delete();
			result = true;
		}
		catch(Exception e)
		{
			
		}
		return result;
	}
	
	/**
	 * Deletes and recreates the target, then writes the stored bytes in 512-byte chunks. Null
	 * content leaves an empty file and still returns true.
	 */
	private boolean ReplaceOriginalFile(FileContent file) {
		boolean result = true;
		File fbak = new File(file.getFullName());
				
		try
		{
			if (fbak.exists())
				fbak.delete();
			fbak.createNewFile();
			
			OutputStream os = null;
			InputStream is = null;
			BufferedOutputStream buo = null;
			BufferedInputStream bui = null;
			
			if (file.getContent() != null) {
				byte[] buffer = new byte[512];
				is = new ByteArrayInputStream(file.getContent());
				bui = new BufferedInputStream(is);
				
				os = new FileOutputStream(fbak);
				buo = new BufferedOutputStream(os);
	
				int read;
				while ((read = bui.read(buffer)) != -1) {
				   buo.write(buffer, 0, read);
				}
				
				buo.close();
				os.close();
				
				is.close();
			}
		}
		catch(Exception e)
		{
			result = false;
		}
		
		return result;
	}
	
	private Backup DeserializeBackupFromSDCard() {
		
		File fbak = new File(getSDCardOutputFile());
		Backup backup = null;
		
		try (InputStream inputStream = new FileInputStream(fbak))
		{
			// resolveClass runs for every class descriptor in the stream, including field types
			// and arrays, so any disallowed class aborts the read before that class is loaded.
			ObjectInputStream ois = new ObjectInputStream(inputStream) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!isBackupClass(desc.getName()))
						throw new InvalidClassException(desc.getName(), "Unexpected class in backup file");
					return super.resolveClass(desc);
				}
			};
			
			backup = (Backup) ois.readObject();
			
			ois.close();
			inputStream.close();
		}
		catch(Exception e)
		{
			backup = null;			
		}
		
		return backup;
	}
	
	/**
	 * Array prefixes are stripped first. A single remaining letter is a primitive type, as in
	 * "[B". An "L...;" wrapper is then removed: "[Ljava.lang.String;" becomes package java.lang
	 * and passes. Packages must match exactly, so java.util.concurrent is rejected.
	 */
	private static boolean isBackupClass(String name) {
		String n = name;
		while (n.startsWith("["))
			n = n.substring(1);
		if (n.length() == 1)
			return true; // array of primitives
		if (n.startsWith("L") && n.endsWith(";"))
			n = n.substring(1, n.length() - 1);
		int idx = n.lastIndexOf('.');
		String pkg = idx < 0 ? "" : n.substring(0, idx);
		return pkg.equals("com.prisazo.abl.collections") || pkg.equals("java.lang") || pkg.equals("java.util");
	}
	
	/**
	 * Replaces any existing backup file. Returns false on any exception, in which case a partly
	 * written file may remain.
	 */
	private boolean SerializeBackupToSDCard(Backup backup) {
		File fbak = new File(getSDCardOutputFile());
		boolean result = false;
		
		try
		{
			if (fbak.exists())
				fbak.delete();
			fbak.createNewFile();
			
			OutputStream os = new FileOutputStream(fbak);
			ObjectOutputStream oos = new ObjectOutputStream(os);
			
			oos.writeObject(backup);
			
			oos.close();
			os.close();
			
			result = true;
		}
		catch(Exception e)
		{
			
		}
		
		return result;
	}

	public boolean CheckSDCardBackupFile() {
		// check if the backup file exists
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
		File fbak = new File (dir, BACKUP_FILENAME);
		
		return fbak.exists();
	}
	
	private boolean CheckSDCard()
	{
	    // Only MEDIA_MOUNTED counts; read-only or absent storage makes both flows return false.
	    String state = Environment.getExternalStorageState();

	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    
	    return false;
	}
	
	/**
	 * Database entries resolve through getDatabasePath. Preferences use the default
	 * "<package>_preferences.xml" under dataDir/shared_prefs. Any other type uses its name as the
	 * path.
	 */
	private void setFullName(FileContent file) {
		String pkgName = ABlackListApplication.getInstance().getApplicationContext().getPackageName();
		
		switch(file.getFileType()) {
		case Database:
			file.setFullName( ctx.getDatabasePath(file.getName()).getAbsolutePath() );
			break;
		case SharedPreferences:
			file.setFullName(ctx.getApplicationInfo().dataDir + "/shared_prefs/" + pkgName + "_preferences.xml");
			break;
		default:
			file.setFullName(file.getName());
			break;
		}
	}
	
	/**
	 * Loads the whole file into memory as the entry's content. A missing file returns true with no
	 * content; an I/O error returns false.
	 */
	private boolean ReadFileContent(FileContent file) {
		boolean result = true;
		String path = file.getFullName();
		
		File f = new File(path);
		
		// check if exists just in case
		if (!f.exists())
			return result;
		
		try
		{
			byte[] buffer = new byte[512];
			InputStream is = new FileInputStream(f);
			BufferedInputStream bui = new BufferedInputStream(is);
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			
			int read;
			while ((read = bui.read(buffer)) != -1) {
				bao.write(buffer, 0, read);
			}
			
			file.setContent(bao.toByteArray());
			
			bao.close();
			bui.close();
			is.close();
		}
		catch(Exception ex)
		{
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Copies path.temp back over path. Returns false when there is no .temp copy or the copy
	 * fails. The .temp file is kept; CleanTempFile removes it.
	 */
	private boolean RestoreBackupFile(String path) {
		boolean result = false;
		String pathBak = path + ".temp"; 
		
		File fbak = new File(pathBak);
				
		// check if exists just in case
		if (!fbak.exists())
			return result;
		
		try
		{
			File f = new File(path);
			if (f.exists())
				f.delete();	
			f.createNewFile();
			
			byte[] buffer = new byte[512];
			InputStream is = new FileInputStream(fbak);
			BufferedInputStream bui = new BufferedInputStream(is);
			
			OutputStream os = new FileOutputStream(f);
			BufferedOutputStream buo = new BufferedOutputStream(os);

			int read;
			while ((read = bui.read(buffer)) != -1) {
			   buo.write(buffer, 0, read);
			}
			
			buo.close();
			os.close();
			
			bui.close();
			is.close();
			result = true;
		}
		catch(Exception ex)
		{
			
		}
		
		return result;
	}
	
	/**
	 * Copies path to path.temp. Returns true without copying when path does not exist, and false
	 * only on an I/O error.
	 */
	private boolean CreateBackupFile(String path) {
		boolean result = true;
		String pathBak = path + ".temp";
		File f = new File(path);
		
		// check if exists just in case
		if (!f.exists())
			return result;
		
		try
		{
			File fbak = new File(pathBak);
			if (fbak.exists())
				fbak.delete();
			fbak.createNewFile();
			
			byte[] buffer = new byte[512];
			InputStream is = new FileInputStream(f);
			BufferedInputStream bui = new BufferedInputStream(is);
			
			OutputStream os = new FileOutputStream(fbak);
			BufferedOutputStream buo = new BufferedOutputStream(os);

			int read;
			while ((read = bui.read(buffer)) != -1) {
			   buo.write(buffer, 0, read);
			}
			
			buo.close();
			os.close();
			
			bui.close();
			is.close();
		}
		catch(Exception ex)
		{
			result = false;
		}
		
		return result;
	}

	@Override
	public Object ExecuteBKG() {
		// Returns the flow's boolean result boxed, or false when no operation was chosen.
		switch(currentOp) {
		case Process1:
			return RunBackup();
			
		case Process2:
			return RunRestore();
		}
		
		return false;
	}

	@Override
	public Object CompletedBKG(Object result) {
		
		// Returns true for either operation whatever result holds, and false when no operation was
		// chosen.
		switch(currentOp) {
		case Process1:
			return true;
			
		case Process2:
			return true;
		}
		
		return false;
	}
}
