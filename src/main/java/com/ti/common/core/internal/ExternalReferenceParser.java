package com.ti.common.core.internal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * Helper class to parse external reference files
 * 
 * 
 */
public class ExternalReferenceParser {

    /**
     * Folder name appended to the user, all-users and legacy data locations to find reference
     * files.
     */
    public static final String CCS_REF_DIR_NAME = "CCSExternalReferences"; //$NON-NLS-1$

    /**
     * Get the reference files for given product version.
     * 
     * @param productVersion Version of product. If null, an empty array is returned.
     *            
     * @return Array of reference file. Never null.
     */
    public static File[] getReferenceFiles (Version productVersion) {
        if (productVersion == null) {
            return new File[0];
        }
        
        List<File> result = new ArrayList<File>();        
        
        // Either of these falls back to java.io.tmpdir when its location cannot be built, so the
        // temp dir may be scanned.
        File userInstallPath = getUserExtRefDir().toFile();
        File allUsersInstallPath = getAllUsersExtRefDir().toFile();
        IPath legacyReferenceDir = getLegacyReferenceDir();
        File legacyInstallPath = legacyReferenceDir != null ? legacyReferenceDir.toFile() : null;
        
        List<File> installPaths = new ArrayList<File>();
        installPaths.add(userInstallPath);
        installPaths.add(allUsersInstallPath);
        if (legacyInstallPath != null) {
            installPaths.add(legacyInstallPath);
        }
        for (File installPath : installPaths) {
            // Skip install paths that do not exist
            if (installPath == null || !installPath.exists()) {
                continue;
            }
            
            // Implement a little class to remember the version of each reference file
            class MyVersion extends Version {
                File file; 
                MyVersion(int major, int minor, int micro, String qualifier, File file) {
                    super(major, minor, micro, qualifier);
                    this.file = file;
                }
            }
            
            Map<String /*ti.product*/, MyVersion> latestVersions = new HashMap<String, MyVersion>();
            File[] children = installPath.listFiles();
            if (children == null) {
                continue;                
            }
            
            // Any exception for one file (bad number, bad version string, unreadable file) skips
            // just that file.
            for (File file : children) {

                // Filter file name. It must be <ti.product>_<major>_<minor>_<micro>_<qualifier>, where <ti.product> may itself contain '_'
                try {
                    StringTokenizer st = new StringTokenizer(file.getName(), "_"); //$NON-NLS-1$
                    // Fewer than 5 '_' tokens cannot hold a product plus major, minor, micro and
                    // qualifier. StringTokenizer merges adjacent '_', so empty parts are not
                    // counted.
                    if (st.countTokens() < 5) {
                        continue;
                        
                    }
                    
                                            
                    // Filter out the tools support packages that are not applicable based on product.min.ver                 
                    // Fall back to ccs.min.ver if product.min.ver is not set
                    String min = getReferenceFilePropertyValue(file, "product.min.ver"); //$NON-NLS-1$
                    // An empty value means the property is absent or the file is unreadable, so
                    // the ccs.* key is tried instead.
                    if (min.length() <= 0) {
                        min = getReferenceFilePropertyValue(file, "ccs.min.ver"); //$NON-NLS-1$
                    }
                    if (min.length() > 0) {
                      Version requiredVer = new Version(min);
                      // Both bounds are inclusive: a product version equal to min or max is
                      // accepted.
                      if (productVersion.compareTo(requiredVer) < 0) {                          
                          continue;
                      }                          
                    }     
                    
                    // Filter out the tools support packages that are not applicable based on product.max.ver                 
                    // Fall back to ccs.max.ver if product.max.ver is not set
                    String max = getReferenceFilePropertyValue(file, "product.max.ver"); //$NON-NLS-1$
                    if (max.length() <= 0) {
                        max = getReferenceFilePropertyValue(file, "ccs.max.ver"); //$NON-NLS-1$
                    }
                    if (max.length() > 0) {
                      Version requiredVer = new Version(max);
                      if (productVersion.compareTo(requiredVer) > 0) {                          
                          continue;
                      }
                    }

                    String product = ""; //$NON-NLS-1$
                    // Every token except the last 4 is joined back with '_' as the product name,
                    // e.g. "my_tool_1_2_3_x" gives product "my_tool", version 1.2.3.x.
                    while (st.countTokens() >= 5) {
                    	product += (product.length() > 0 ? "_" + st.nextToken() : st.nextToken()); //$NON-NLS-1$
                    }

                    int major = Integer.valueOf(st.nextToken()).intValue(); 
                    int minor = Integer.valueOf(st.nextToken()).intValue();
                    int micro = Integer.valueOf(st.nextToken()).intValue();
                    String qualifier = st.nextToken(); 
                        
                    MyVersion myVersion = new MyVersion(major, minor, micro, qualifier, file);
                        
                    // Record only the latest version for each product
                    MyVersion latestVersion = latestVersions.get(product);  
                    // A higher version only replaces the current one if its path property names an
                    // existing file. Otherwise the older entry stays. An empty or missing path
                    // fails the exists check.
                    if ((latestVersion == null) || (myVersion.compareTo(latestVersion) > 0)) {
                        // Filter out the non-existing path entries
                        String path = getReferenceFilePropertyValue(myVersion.file, "path"); //$NON-NLS-1$
                        if (new File(path).exists()) {
                            latestVersions.put(product, myVersion);   
                        }
                    }
                    
                }
                catch (Exception e) {
                    // Ignore and continue
                    continue;
                }
            }
            
            // Matching is by bare file name, so the same file name in a later install dir is
            // dropped even when its version is newer.
            MyVersion[] myVersions = latestVersions.values().toArray(new MyVersion[0]);
            for (MyVersion myVersion : myVersions) {
                // Do not replace the file that is already in the output
                boolean exist = false;
                String name = myVersion.file.getName();
                for (File test : result.toArray(new File[0])) {
                    if (test.getName().equals(name)) {
                        exist = true;
                        break;
                    } 
                }
                if (!exist) {
                    result.add(myVersion.file);
                }                
            }
        }
            
        return result.toArray(new File[0]);
    }

    /**
     * Get the reference files for the version of the product's defining bundle
     * 
     * @return Array of reference file. Never null.
     */
    public static File[] getReferenceFiles () {
    	IProduct product = Platform.getProduct();
    	Bundle bundle = product == null ? null : product.getDefiningBundle();
    
    	if(bundle == null){
    		return new File[0]; 
    	}

    	return getReferenceFiles(bundle.getVersion());
    }


    /**
     * Get the user ti product ext-ref location, under the user home dir.
     *
     * @return IPath object
     */ 
    public static IPath getUserExtRefDir() {
        try {
            // Any failure building the path falls back to the temp dir rather than propagating.
            return ExternalReferenceParser.getUserDataLocation().append(ExternalReferenceParser.CCS_REF_DIR_NAME);
        } catch (Exception e) {
        }
        return new Path(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
    }

    /**
     * Get the all users ti product ext-ref location, under the all users dir.
     *
     * @return IPath object
     */ 
    private static IPath getAllUsersExtRefDir() {
        try {
            return ExternalReferenceParser.getAllUserDataLocation().append(ExternalReferenceParser.CCS_REF_DIR_NAME);
        } catch (Exception e) {
        }
        return new Path(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
    }

    /**
     * Get the legacy ext-ref reference file default location, under the user location.
     * @return IPath object, or null if the location cannot be resolved
     */ 
    private static IPath getLegacyReferenceDir() {
        
    	// Returns null when FileLocator cannot convert the user location URL to a file URL.
    	Location userLocation = Platform.getUserLocation();
    	
    	try {
    		URL fileURL = FileLocator.toFileURL(userLocation.getURL());
    		return (new Path(fileURL.getPath())).append(ExternalReferenceParser.CCS_REF_DIR_NAME);
    	} catch (IOException e) {
    		return null;		  		
    	}
    }

    /**
     * Get the the ti products data location, under the all users dir.
     *
     * @return IPath object
     */
    private static IPath getAllUserDataLocation(){
        // Fetch the operating system being used
        String os = Platform.getOS();

        // On Windows, get the 'All Users' data location
        // by going one directory level up and appending 'All Users/ti'
        if (Platform.OS_WIN32.equals(os)) {
            // Goes one level up from user.home and appends "All Users/ti", e.g. C:\Users\bob gives
            // C:\Users\All Users\ti.
            return new Path(System.getProperty("user.home")).removeLastSegments(1).append("All Users/ti");  //$NON-NLS-1$//$NON-NLS-2$
        } 
        else {
          if (Platform.OS_LINUX.equals(os)) {
            return new Path("/etc").append("ti");  //$NON-NLS-1$//$NON-NLS-2$
          } else {
            // On other OSes a relative "dummy" path is returned. It resolves against the working
            // directory and normally does not exist, so that dir is skipped.
            return new Path("dummy"); //$NON-NLS-1$            
          }
        }
    }
    
    /**
     * Get the the ti products data location, under the user home dir.
     *
     * @return IPath object
     */
    public static IPath getUserDataLocation(){
        return new Path(System.getProperty("user.home")).append("ti");      //$NON-NLS-1$ //$NON-NLS-2$
    }


    /**
     * Get the value of a property from a name=value line in the reference file.
     * Returns an empty string if the property is not found or the file cannot be read.
     */
    public static String getReferenceFilePropertyValue(File file, String property) {

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = null;
            // The first name=value line whose name equals the property wins. Lines with no '=' or
            // with more than one '=' (value containing '=') are ignored. No whitespace is trimmed.
            while ((line = reader.readLine()) != null) {
                StringTokenizer st = new StringTokenizer(line, "="); //$NON-NLS-1$
                if (st.countTokens() == 2) {
                    String name = st.nextToken();
                    String value = st.nextToken();
                    if (property.equals(name)) {
                        return value;
                    }
                }
            }
        } 
        catch (Exception e) {
            // ignore and return empty string
        }
        finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } 
            catch (Exception e) {
                // ignore
            }
        }
        // Also reached when the property is missing, so callers cannot tell missing from
        // unreadable.
        return ""; //$NON-NLS-1$        
    }
    
}
