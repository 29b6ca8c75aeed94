/*
 * Static helpers for local files, paths and URLs. Path strings pass through conformPath,
 * makeAbsoluteDir, prependProtocol and removeProtocol, and the higher-level methods combine these.
 * readPathStringCollection and readPathFileCollection make each entry absolute against an
 * application directory, expand directories through readFromDirectory with filename filters, and
 * turn the remaining entries into 'file' or protocol URLs. Platform differences are decided
 * through ApplicationManager's FILE_SEPARATOR, isLinuxType and isMSWIN. Other helpers open streams
 * for files or URLs, rotate numbered backups, choose unused numbered names, copy trees, unzip
 * archives and format sizes. Shared state is limited to the public size fields and the JVM-wide
 * proxy properties that setWebProxy sets and clearWebProxy clears.
 */
package au.jalrara.app.util;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Constants;
import au.jalrara.app.text.Formatting;
import au.jalrara.app.text.StringSupport;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;

/**
 * Every member is static, so the class is used without instances; implementing Constants brings
 * that interface's names into scope here.
 */
public class NetIOUtils implements Constants
{   
    /**
     * Binary size units, each 1024 times the one above, so MEGABYTE is 1,048,576 and PETABYTE is
     * 2^50, which still fits a long. Static fields are set in textual order, so each must stay
     * below the field it is built from. They are not final, and formatFileSize reads whatever
     * values they hold at call time.
     */
    static public long KILOBYTE   = 1024;
    static public long MEGABYTE   = KILOBYTE * KILOBYTE;
    static public long GIGABYTE   = KILOBYTE * MEGABYTE;
    static public long TERRABYTE  = KILOBYTE * GIGABYTE;
    static public long PETABYTE   = KILOBYTE * TERRABYTE;
    /**
     * Schemes that isRemoteProtocol treats as local: a name containing '://' whose start
     * ParserUtils.elementStartsWith matches to one of these is not remote.
     */
    static public final String[] LOCAL_PROTOCOLS =
    {
        "file" ,
        "jar" ,
        "zip"
    };

    static public final String[] REMOTE_PROTOCOLS =
    {
        "http" ,
        "https" ,
        "ftp" ,
        "dods"
    };

    /**
     * Schemes used across the class to tell URLs from plain paths: in fileExists, isRelativeDir,
     * removeProtocol, hasProtocol and the path-list readers. 'dods' is not among them, and
     * openInputFile and openOutputFile return null for names starting with 'dods'.
     */
    static public final String[] DEFAULT_PROTOCOLS =
    {
        "http" ,
        "https" ,
        "ftp" ,
        "file" ,
        "jar" ,
        "zip"
    };
    static public final String PROTOCOL_SEPARATOR = "://";
    static public final String DOUBLE_SEPARATOR ="//";
    
    /**
     * Works with a file and a web url. Returns true if the file or url was opened.
     * @param fileName
     * @return
     */
    static public boolean fileExists( String fileName )
    {
        boolean exists = false;
        // The parameter is replaced by the result of ParserUtils.removeAllQuotes, so both the
        // protocol test and the existence check below see that form.
        fileName = ParserUtils.removeAllQuotes( fileName );

        try
        {
            // Names that StringSupport.startsWithAny does not match to a DEFAULT_PROTOCOLS entry
            // are treated as local paths and answered by File.exists, which needs no connection.
            if( !StringSupport.startsWithAny( DEFAULT_PROTOCOLS , fileName ) ) return  new File( fileName ).exists( );
            
            // A scheme the URL class does not know throws MalformedURLException, which is caught
            // below, so such names report false.
            URL url = new URL( fileName );
            try
            {
                // A URL counts as existing only if its input stream can actually be opened, so
                // this may contact a server; for HTTP, an error status such as 404 makes
                // getInputStream throw. The stream is closed at once without anything being read.
                URLConnection urlConnection = url.openConnection( );
                urlConnection.connect( );
                InputStream is = urlConnection.getInputStream( );
                exists = true;
                is.close( );
            }
            catch( IOException ex )
            {
                // Any IOException leaves exists false; only a fixed line is printed, without the
                // exception's details.
                System.out.println( "IO Exception" );
            }
        }
        catch( MalformedURLException ex )
        {
            // Malformed url, reported as not existing.
        }
        return exists;
    }
    /**
     * Cycle through N back up levels of the file.
     * @param fnew Original file
     * @param maxlevels How many levels to keep
     */
    static public void backup( File fnew , int maxlevels )
    {
        // Defaults used by the shorter overloads: slots are named as the absolute path plus '.',
        // the slot number and '.bak'.
        backup( fnew , maxlevels , ".bak" , "." ,false );
    }
    static public void backup( String fullpath , int maxlevels )
    {
        backup( fullpath , maxlevels , ".bak" ,"." ,false );
    }
    static public void backup( String fullpath , int maxlevels ,String backup_suffix )
    {
        backup( fullpath , maxlevels , backup_suffix ,"." ,false );
    }
    static public void backup( String fullpath , int maxlevels ,String backup_suffix ,String c, boolean compress)
    {
         backup( new File(fullpath),maxlevels,backup_suffix ,c, compress );
    }
    /**
     * Keeps up to maxlevels numbered copies. With separator '.', suffix '.bak' and maxlevels 3,
     * the slots are log.txt.0.bak to log.txt.2.bak, and slot 0 is the newest. Each call moves
     * every slot up one, drops the copy in the last slot, and renames the file itself into slot 0,
     * so afterwards the file no longer exists under its own name.
     */
    static public void backup( File fnew , int maxlevels , String backup_suffix, String separator, boolean compress )
    {
        // A missing file leaves every slot untouched.
        if( !fnew.exists( ) ) return;
        
        String fullpath = fnew.getAbsolutePath( );
        
        int i;
        
        // i stops at 0 when slot 0 is missing, so the test below really asks whether slot 0
        // exists; the slots are shifted only in that case.
        for( i = 0 ; i < maxlevels ; i++ )
        {
            File f = new File(fullpath + separator + i + backup_suffix );
            if( !f.exists( ) ) break;
        }
        
        if(i > 0)
        {
            // Frees the last slot: with maxlevels 3 this deletes slot 2, and the copy held there
            // is lost.
            File f = new File(fullpath + separator + ( maxlevels - 1 ) + backup_suffix );
            if(f.exists( )) f.delete( );
            
            // Runs from the highest slot down so that each target is already free: slot 1 goes to
            // 2, then slot 0 goes to 1. A missing slot in between is skipped, which leaves a gap
            // until later shifts fill it.
            for( int j = maxlevels - 2 ; j >= 0 ; j-- )
            {
                f = new File(fullpath + separator + j + backup_suffix );
                if(f.exists( )) f.renameTo( new File( fullpath + separator + ( j + 1 ) + backup_suffix ) );
            }
        }
        // The file becomes slot 0. With maxlevels 1, an existing slot 0 was deleted above, because
        // the last slot and slot 0 are then the same.
        fnew.renameTo( new File( fullpath + separator + 0 + backup_suffix ) );
    }

    static public String incrementFileNameCounter( String filename )
    {
        return incrementFileNameCounter( null , filename );
    }
    static public String incrementFileNameCounter( String path, String filename )
    {
        // '-' is the default separator placed between the name and the counter.
        return incrementFileNameCounter( path , filename , '-' );
    }
    static public String incrementFileNameCounter( String filename , char indexSeparator )
    {
        return incrementFileNameCounter( null , filename , indexSeparator );
    }
    /**
     * Builds the next numbered name by placing a counter before the last '.' suffix. For
     * 'test-12.txt', the digits after the last '-' before the dot are read as 12 and raised by
     * one, giving 'test-13.txt'. 'report.txt' has no counter and gives 'report-0.txt', and 'data'
     * gives 'data-0'.
     */
    static public String incrementFileNameCounter( String path, String filename , char indexSeparator)
    {
        // When ParserUtils.valid rejects the name, path is returned as given, which is null for
        // the overloads that take no path.
        if( !ParserUtils.valid( filename ) ) return path;
        
        int start = -1;
        int dotIndex = filename.lastIndexOf( '.' );
        int newInc = 0;
        String suffix = "";
        
        // Without a dot the counter goes at the end and no separator is searched for, so 'data-5'
        // gives 'data-5-0' rather than 'data-6'.
        if( dotIndex < 0 )
            dotIndex = filename.length( );
        else
        {
            suffix = filename.substring( dotIndex );
            start = filename.lastIndexOf( indexSeparator ,dotIndex - 1 );
        }
        
        // A counter is read only when a digit sits right before the dot and a separator lies
        // before that digit. 'v2.txt' has no separator and gives 'v2-0.txt'; in 'a-b2.txt' only
        // the '2' is read, giving 'a-b-3.txt'.
        if(Character.isDigit( filename.charAt( dotIndex - 1 ) ))
        {
            int end = dotIndex;
            if(start >= 0)
            {
                // walk back over the trailing digits of the counter
                while( end > start )
                {
                    end--;
                    if( !Character.isDigit( filename.charAt( end ) ) ) break;
                }
                // end stopped on the first non-digit, so one step forward is the first digit of
                // the counter; the new counter is written from that position.
                end ++;
                start = end;
                // Integer.valueOf throws NumberFormatException when the digits exceed the int
                // range.
                newInc = Integer.valueOf( filename.substring( end , dotIndex ) );
                newInc ++;
            }
            else start = dotIndex;
        }
        else start = dotIndex;
        String iSeparator = ""+indexSeparator;
        // No second separator is added when one already comes before the counter position: in
        // 'test-12.txt' start is 5 and the '-' at index 4 is kept, so the result has a single '-'.
        if( filename.charAt( start -1 ) == indexSeparator ) iSeparator = "";
        
        String newFilename = filename.substring( 0 , start ) + iSeparator + newInc + suffix;
        // With a path, each candidate is tested as path joined with the name, and the counter
        // rises until no such file exists. Only the bare name is returned, not the joined path.
        if( ParserUtils.valid( path ))
        {
            File f = new File( conformPath( path , newFilename ) );
            
            while(f.exists( ))
            {
                newFilename = filename.substring( 0 , start ) + iSeparator + ++newInc + suffix;
                f = new File( conformPath( path , newFilename ) );
            }
            return newFilename;
        }
        else
        {
            // Without a path, absolute names are tested on disk in the same way, while relative
            // names are returned without any existence check.
            if(!isRelativeDir( newFilename ))
            {
                File f = new File( newFilename );
                
                while(f.exists( ))
                {
                    newFilename = filename.substring( 0 , start ) + iSeparator + ++newInc + suffix;
                    f = new File( newFilename );
                }
                return newFilename;
            }
            else
            {
                return newFilename;
            }
        }
    }
    static public boolean isDODSFile( String anURLString )
    {
        return anURLString.startsWith( "dods://" );
    }
    static public String dodsToHttp( String anURLString )
    {
        if( isDODSFile( anURLString ) && anURLString.length( ) > 7 ) return anURLString.replaceAll( "dods://" , "http://" );
        else return anURLString;
    }
    static public String dodsToHttp( String anURLString ,String moreDodsString )
    {
        if( isDODSFile( anURLString ) && anURLString.length( ) > 7 )
        {
            String newFileName = anURLString.replaceAll( "dods://" , "http://" );
            // moreDodsString is searched literally by indexOf but used by replaceAll as a regular
            // expression, and each match becomes '/', so it must be given as a valid pattern.
            if(newFileName.indexOf( moreDodsString )!= -1) newFileName = newFileName.replaceAll( moreDodsString , "/" );
            return newFileName;
        }
        else return anURLString;
    }
    /**
     * When FILE_SEPARATOR is a backslash, a leading '/' is dropped, so 'file:/C:/data/x' gives
     * 'C:/data/x'; otherwise the decoded path is returned as it is.
     */
    static public String getFilePathFromURI(URI uri)
    {
        if( ApplicationManager.FILE_SEPARATOR.equals( "\\" ))
        {
            if(uri.getPath( ).charAt( 0 ) == '/') return uri.getPath( ).substring( 1 );
            else return uri.getPath( );
        }
        return uri.getPath( );
    }

    static public String getFileFromURI(URI uri)
    {
        // Works on the whole URI text, scheme included, and splits it with getFileNameFromURI's
        // separator rules.
        return getFileNameFromURI( uri.toString( ) );
    }
    
    static public String getFileNameFromURI(String uri)
    {
        return getFileNameFromURI(uri,false);
    }
    /**
     * Takes the text after the last separator. When FILE_SEPARATOR is a backslash only '\' is
     * searched for, otherwise only '/', so there a URI written with '/' is not split at all. A
     * separator at index 0 is kept. With stripSuffix, 'x.tar.gz' gives 'x.tar', while '.profile'
     * keeps its leading dot.
     */
    static public String getFileNameFromURI(String uri,boolean stripSuffix)
    {
        String name = new String( uri );
        int index;
        if( ApplicationManager.FILE_SEPARATOR.equals( "\\" ))
        {
            index = uri.lastIndexOf( '\\' );
            if( index > 0 ) name = name.substring( index + 1 );
        }
        else
        {
            index = name.lastIndexOf( '/' );
            if( index > 0 ) name = name.substring( index + 1 );
        }
        index = name.lastIndexOf( '.' );
        if( stripSuffix && index > 0 )
            return name.substring( 0 , index );
        return name;
    }
    
    static public String getFileNameFromURL(String url)
    {
        String name = new String( url );
        int index = name.lastIndexOf( '/' );
        if( index > 0 ) name = name.substring( index + 1 );
        index = name.lastIndexOf( '.' );
        return name;
    }

    /**
     * The suffix is added through ensureSuffix before joining, so ('/d', 'x', 'txt') gives
     * '/d/x.txt'.
     */
    static public String conformPath( String path, String file , String suffix )
    {
        return  conformPath( path , ensureSuffix( file , suffix ) );
    }

    /**
     * Joins with '/' on every platform. A null or blank path returns file alone, and a path ending
     * in '/' is used as it is. A trailing backslash is cut by FILE_SEPARATOR's length and replaced
     * with '/', so C:\data\ and x give C:\data/x. A leading separator on file is not trimmed:
     * ('/a', '/b') gives '/a//b'.
     */
    static public String conformPath( String path, String file )
    {
        if( path == null || path.trim( ).length( ) == 0 ) return file;
        if( path.endsWith( "/" ))
            return path + file;

        else if( path.endsWith( "\\" ))
            return path.substring( 0 , path.length( ) - ApplicationManager.FILE_SEPARATOR.length( ) ) + "/" + file;
        else
            return path+ "/"+file;
    }
    /**
     * Converts each element in place and returns the same array; a null or empty array comes back
     * as given.
     */
    static public String[] conformToPlatform( String[] path )
    {
        if( path == null || path.length == 0 ) return path;
        for( int i = 0; i < path.length; i++ )
        {
            path[ i ] = conformToPlatform( path[ i ] );
        }
        return path;
    }
    /**
     * On Linux-type systems only paths holding a backslash are rewritten, on Windows every path
     * goes through conformToMSWin, and on any other system the path is left unchanged.
     */
    static public String conformToPlatform( String path )
    {
        if( path == null || path.trim( ).length( ) == 0 ) return path;
        if(ApplicationManager.isLinuxType( ) && path.indexOf( "\\" ) >= 0) return conformToNix( path );
        else if(ApplicationManager.isMSWIN( )) return conformToMSWin( path );
        else return path;
        
    }
    /**
     * Doubled backslashes are replaced first so that each pair becomes a single '/', then any
     * single ones are replaced: a\\b\c gives a/b/c.
     */
    static public String conformToNix( String path )
    {
        String p = path.replace( "\\\\" , "/" );
        return p.replace( "\\" , "/" );
    }
    /**
     * Collapses doubled backslashes and turns every '/' into a backslash: C:/d\\x gives C:\d\x.
     */
    static public String conformToMSWin( String path )
    {
        String p = path.replace( "\\\\" , "\\" );
        if( path.indexOf( "/" ) >= 0)return p.replace( "/" , "\\" );
        return p;
    }
    /**
     * Shell header line for generated scripts on Linux-type systems; other systems get no header.
     */
    static public String getOSPrefix()
    {
        if(ApplicationManager.isLinuxType( )) return "#!/bin/bash";
        return "";
    }
    /**
     * Linux-type systems get an output redirection, '> name'; elsewhere the name is placed after
     * the Windows named-pipe prefix \\.\pipe\.
     */
    static public String getOSPipeFileSymbol(String filename)
    {
        if(ApplicationManager.isLinuxType( )) return "> "+filename;
        else return "\\\\.\\pipe\\"+filename;
    }
    static public String getOSPipeSymbol()
    {
        if(ApplicationManager.isLinuxType( )) return "|";
        return "";
    }
    /**
     * Creates path and its parents if missing, then makes a link named link inside it that points
     * at source. Linux-type systems get a symbolic link made by 'ln -s', and Windows gets a
     * shortcut made by a generated script. Other systems get nothing made, yet true is still
     * returned.
     */
    static public boolean createLink( String source , String path , String link )
    {
        File f = new File( path );
        // An existing plain file at path cannot hold the link, so it is rejected before anything
        // is created.
        if(f.exists( ) && !f.isDirectory( )) throw new IllegalArgumentException( "Parent path must be a directory" );
        if(!f.exists( ))f.mkdirs( );
        
        if(ApplicationManager.isLinuxType( ))
        {
            String[] params =
            {
                "ln" , "-s" , source , link
            };
            try
            {
                // ln runs with path as its working directory, so a relative link name lands there.
                // The process is not waited for and its exit code is not read, so true only means
                // that it was started.
                Runtime.getRuntime( ).exec( params , null, f);
            }
            catch( Exception e )
            {
                return false;
            }
        }
        else if(ApplicationManager.isMSWIN( ))
        {
            try
            {
                // The batch file writes a small VBScript, s.vbs, line by line with echo, runs it
                // by its base name to save the shortcut, and then deletes it.
                String batch = NetIOUtils.conformPath( f.getAbsolutePath( ), "link.bat" );
                PrintWriter p = NetIOUtils.openPrinter( batch );
                
                p.println( "echo > s.vbs set Ws = WScript.CreateObject(\"WScript.Shell\")" );
                // The shortcut file is the link name plus '.lnk' inside path; its target is source
                // and its working directory is path.
                p.println( "echo >>s.vbs set Os = Ws.CreateShortcut(\"" + f.getAbsolutePath( ) + "\\" + link + ".lnk\")" );
                p.println( "echo >>s.vbs Os.TargetPath = \"" + source + "\"" );
                p.println( "echo >>s.vbs Os.WorkingDirectory = \"" + f.getAbsolutePath( ) + "\"" );
                p.println( "echo >>s.vbs Os.Save" );
                p.println("echo.>>s.vbs" );
                p.println( "s" );
                p.println( "del s.vbs" );
                p.close( );
                // exec without a directory runs the batch in this process's working directory, so
                // s.vbs is created and removed there. waitFor blocks until the batch ends, so the
                // batch file is deleted only after it has finished.
                Runtime.getRuntime( ).exec( batch ).waitFor( );
                File ff = new File( batch );

                ff.delete( );
            }
            
            catch( Exception e )
            {
                // Any failure while writing or running the batch prints the trace and gives false.
                e.printStackTrace( );
                return false;
            }
        }
        return true;
    }
    
    static public String parseParentDir(String path)
    {
        return parseParentDir( path, ApplicationManager.FILE_SEPARATOR);
    }
    /**
     * Cuts at the last separator. With a separator at index 0 or none at all, a copy of the whole
     * path is returned: '/a/b/c.txt' gives '/a/b', while '/c.txt' and 'c.txt' come back unchanged.
     */
    static public String parseParentDir(String path, String separator )
    {
        if(path == null) return null;
        
        int index = path.lastIndexOf( separator );
        if(index > 0) return path.substring( 0, index );
        else return new String(path);
    }
    /**
     * Scheme matching ignores case, because the text before the first ':' is lower-cased, so
     * 'FILE:/x' counts as absolute.
     */
    static public boolean isRelativeDir(String path)
    {
        if( !ParserUtils.valid( path ))
        {
            throw new IllegalArgumentException( "Argument 'path' is not valid!" );
        }
        
        // A DEFAULT_PROTOCOLS name before the first ':', a leading "/" or a drive letter make the
        // path absolute, so "jars/x.jar" stays relative. A path starting with a backslash counts
        // as relative. An invalid path throws.
        if(Arrays.asList( DEFAULT_PROTOCOLS ).contains( path.substring( 0 , Math.max( path.indexOf( ':' ) , 0 ) ).toLowerCase( ) )) return false;
        
        if( path.startsWith( "/" ) )return false;
        else
        {
            // a drive letter such as "C:" marks an absolute path
            return path.length( ) < 2 || (path.charAt( 1 ) != ':');
        }
    }
    static public String makeAbsoluteDir(String path, String root)
    {
        if( !isRelativeDir( path ) )
        {
            // Absolute paths are made to begin with "/", so "C:/data" becomes "/C:/data", while
            // protocol entries such as "http://host/x.jar" are kept. Relative paths are joined
            // under root with '/', or under the working directory when no root is given.
            if( !path.startsWith( "/" ) && path.charAt( 1 ) == ':' ) return "/" + path;
            else return path;
        }
        // Relative paths are joined by conformPath without resolving '.' or '..': ('lib/a.jar',
        // '/opt/app') gives '/opt/app/lib/a.jar', and ('../x', '/opt/app') gives '/opt/app/../x'.
        return conformPath( ParserUtils.valid( root ) ? root : System.getProperty( "user.dir" ) , path );
    }
    static public String makeRelative(String possibleroot ,String path)
    {
        if( isRelativeDir( path ) ) return path;

        // possibleroot may match anywhere in path, not only at its start, and one leading
        // separator is removed from the remainder. When it does not occur or is null, only the
        // protocol is removed, so the result can still be absolute.
        int index = ( possibleroot != null ) ? path.indexOf( possibleroot ) : -1;
        if( index > -1 )
        {
            // With possibleroot '/opt/app', the path '/opt/app/lib/a.jar' gives 'lib/a.jar'.
            String pp = path.substring( index + possibleroot.length( ) );
            if( pp.startsWith( "/" ) ) return pp.substring( "/".length( ) );
            else if( pp.startsWith( "\\" )) return pp.substring( "\\".length( ) );
            
            else return pp;
        }
        else return removeProtocol( path );
    }
    static public String parseFileName(String path)
    {
        return parseFileName( path, ApplicationManager.FILE_SEPARATOR);
    }
    /**
     * Returns what follows the last separator, skipping the separator's full length so
     * multi-character separators work. As in parseParentDir, a separator at index 0 or none at all
     * returns the whole path.
     */
    static public String parseFileName(String path,String separator )
    {
        if(path == null) return null;

        int index = path.lastIndexOf( separator );
        if(index > 0) return path.substring( index+separator.length() );
        else return new String(path);
    }
    static public String parseFilePathFromURI(URI uri)
    {
        if(ApplicationManager.isMSWIN( ))
        {
            if( uri.getHost( ).equals( "localhost" ) )
            {
                if(uri.getPath( ).charAt( 0 ) == '/') return uri.getPath( ).substring( 1 );
                else return uri.getPath( );
            }
            else
            {
                return "\\\\" + uri.getHost( ) + uri.getPath( );
            }
        }
        return uri.getPath( );
    }
    
    /**
     * Adds the suffix with exactly one dot in between: ('a', 'txt'), ('a', '.txt') and ('a.',
     * '.txt') all give 'a.txt'. The first test is a plain endsWith, so ('atxt', 'txt') is returned
     * unchanged.
     */
    static public String ensureSuffix(String file, String suffix)
    {
        if(file.endsWith( suffix )) return file;
        if(file.endsWith( "." ))
        {
            if(suffix.startsWith( "." ))
            {
                return file+suffix.substring( ".".length( ) );
            }
            else
            {
                return file+suffix;
            }
        }
        if(suffix.startsWith( "." )) return file+suffix;
        else return file+"."+suffix;
    }
    /**
     * Cuts at the last '.' anywhere in the text, not only in the final segment: 'dir.v2/file'
     * gives 'dir'.
     */
    static public String chopSuffix(String file)
    {
        int index = file.lastIndexOf( "." );
        if(index == -1)return file;
        else return file.substring( 0,index );
    }
    /**
     * Sets the JVM-wide http.proxyHost and http.proxyPort, so later HTTP connections in this
     * process use the proxy; the HTTPS and FTP properties are not touched. A null port shows a
     * Swing message instead and sets nothing.
     */
    static public void setWebProxy( String webProxyAddress, String webProxyPort )
    {
        System.out.println("setting web proxy with "+webProxyAddress+" "+webProxyPort);
        
        if( webProxyPort == null )
        {
            JOptionPane.showMessageDialog( null , "The configuration file defines a web-proxy-server. You must also define a web-proxy-port" , "Misconfiguration" ,
                    JOptionPane.INFORMATION_MESSAGE );
        }
        else
        {
            if(webProxyAddress.startsWith( "http://" ))
            {
                String[] split = webProxyAddress.split( NetIOUtils.DOUBLE_SEPARATOR );
                webProxyAddress = split[1];
            }

            System.setProperty( "http.proxyHost" , webProxyAddress );
            System.setProperty( "http.proxyPort" , webProxyPort );
        }
    }
    static public void clearWebProxy()
    {
        // Removing both properties stops later HTTP connections from using the proxy set by
        // setWebProxy.
        System.clearProperty( "http.proxyHost");
        System.clearProperty( "http.proxyPort" );
    }
    /**
     * Wraps the stream from openOutputFile in a writer that uses the platform's default charset,
     * and passes on null for names openOutputFile refuses. The caller must close the writer.
     */
    static public PrintWriter openPrinter( String fileName ) throws IOException
    {
        OutputStream outputStream = openOutputFile( fileName );
        if( outputStream != null ) return new PrintWriter( new OutputStreamWriter( outputStream ) );
        return null;
    }
    static public BufferedReader openReader( String fileName ) throws IOException
    {
        InputStream inputStream = openInputFile( fileName );

        // Reads with the platform's default charset; null is passed on when openInputFile returns
        // null.
        if( inputStream != null ) return new BufferedReader( new InputStreamReader( inputStream ) );
        return null;

    }
    /**
     * Open an InputStream for a file or URL, note this defaults to FileInputStream
     * when the name is not a valid URL.
     * @param fileName
     * @return the proper InputStream for the fileName
     */
    static public InputStream openInputFile( String fileName ) throws IOException
    {
        URL url = null;
        boolean isURL = false;
        InputStream inputStream = null;

        // Null, empty and 'dods'-prefixed names skip every step and return null instead of
        // throwing.
        if( fileName != null && fileName.length( ) > 0 && !fileName.startsWith( "dods" ) )
        {
            // Existence is checked through fileExists first, so a missing file or an unreachable
            // URL gives FileNotFoundException here. For a URL this opens a connection once for the
            // check and again for the stream below.
            if(!fileExists( fileName )) throw new FileNotFoundException( "Unable to locate file: " + fileName );
            
            try
            {
                // Any name the URL class can parse, 'file:' names included, is opened as a URL;
                // all other names fall back to FileInputStream.
                url = new URL( fileName );
                isURL = true;
            }
            catch( MalformedURLException me )
            {
            }
            if( isURL ) inputStream = url.openStream( );
            else inputStream = new FileInputStream( fileName );
        }
        return inputStream;
    }
    /**
     * Unlike openInputFile, no existence check is made, and a local file is created or truncated.
     */
    static public OutputStream openOutputFile( String fileName ) throws IOException
    {
        URL url = null;
        boolean isURL = false;
        OutputStream outputStream = null;

        if( fileName != null && fileName.length( ) > 0 && !fileName.startsWith( "dods" ) )
        {
            try
            {
                url = new URL( fileName );
                isURL = true;
            }
            catch( MalformedURLException me )
            {
            }
            if( isURL )
            {
                // Uses the explicit port, or else the scheme's default, such as 80 for http;
                // 'file' and 'jar' URLs have no default and stay at -1.
                int port = url.getPort( );
                if( port < 0 ) port = url.getDefaultPort( );
                if( port < 0 )
                {
                    if( !fileName.startsWith( "file" ))
                        throw new IllegalArgumentException( "This datasource cannot not be oppened: " + fileName );
                    
                    fileName = removeProtocol( fileName );
                    outputStream = new FileOutputStream( fileName );
                }
                else
                {
                    // A URL with a port gets a plain TCP socket to its host and port. No protocol
                    // exchange takes place, so the caller's bytes go out raw, and closing the
                    // returned stream closes the socket.
                    Socket s = new Socket( url.getHost( ) , port );
                    outputStream = s.getOutputStream( );
                }
            }
            else
            {
                outputStream = new FileOutputStream( fileName );
            }
        }
        return outputStream;
    }
    /**
     * Keeps the dot: 'a.tar.gz' gives '.gz', and 'dir.v2/file' gives '.v2/file'. A dot at index 0,
     * or no dot, counts as no suffix, so '.profile' has none.
     */
    static public String getSuffix(String f)
    {
        if(f == null) return null;

        int i = f.lastIndexOf( "." );
        if( i > 0 )
            return f.substring( i );
        else
            return "";
    }
    static public String prependProtocol(  String protocol, String path )
    {
        if(ApplicationManager.isLinuxType( )) return protocol + PROTOCOL_SEPARATOR + path;
        
        return protocol + PROTOCOL_SEPARATOR + (path.startsWith( "/" ) ? path : "/"+path);
    }
    static public String removeProtocol( String path )
    {
        // The path comes back unchanged when ParserUtils.valid rejects it, and also when no
        // protocol is found.
        if( !ParserUtils.valid( path ) ) return path;
        else
        {
            int index = path.indexOf( PROTOCOL_SEPARATOR );
            if( index > -1 ) return path.substring( index + PROTOCOL_SEPARATOR.length( ) );
            else
            {
                // Without '://', when ParserUtils.startsWith reports the index of a
                // DEFAULT_PROTOCOLS entry, that entry's name and the one character after it are
                // removed.
                index = ParserUtils.startsWith( path , DEFAULT_PROTOCOLS, 0 );
                if( index > -1 ) return path.substring( DEFAULT_PROTOCOLS[ index ].length( ) + 1 );
            }
        }
        return path;
    }
    
    /**
     * True when '://' occurs anywhere or when ParserUtils.elementStartsWith matches the start to a
     * DEFAULT_PROTOCOLS entry; null gives false.
     */
    static public boolean hasProtocol(String s)
    {
        if(s != null)
        {
            return (s.indexOf(PROTOCOL_SEPARATOR) != -1) || ParserUtils.elementStartsWith(s, DEFAULT_PROTOCOLS);
        }
        return false;
    }
    /**
     * Requires '://' and no match against LOCAL_PROTOCOLS, so any other scheme, 'dods' included,
     * counts as remote; a name without '://' never does.
     */
    static public boolean isRemoteProtocol(String s)
    {
        if(s != null)
        {
            return (s.indexOf(PROTOCOL_SEPARATOR) != -1) && !ParserUtils.elementStartsWith(s, LOCAL_PROTOCOLS);
        }
        else return false;
    }
    static public URL[] readPathString( String pathString, String appdir, FilenameFilter filter )
    {
        // A null filter is wrapped as a one-element array holding null, not as a null array, so
        // the filtering branch of readPathStringCollection is taken; only the overloads without a
        // filter pass a null array.
        return readPathString( pathString, appdir, new FilenameFilter[]{ filter } );
    }
    static public URL[] readPathString( String pathString, String appdir, FilenameFilter[] filter )
    {
        // Outer quote marks are stripped by ParserUtils.strip before splitting, and String.split
        // reads PATH_SEPARATOR as a regular expression.
        String path = ParserUtils.strip( pathString , "\"" , "\"" );
        String[] lines = path.split( ApplicationManager.PATH_SEPARATOR );
        return readPathStrings( lines , appdir , filter );
    }
    static public URL[] readPathStrings( String[] pathString, String appdir  )
    {
        return readPathStrings( pathString, appdir, ( FilenameFilter[] ) null );
    }
    static public URL[] readPathStrings( String[] pathString, String appdir, FilenameFilter filter )
    {
        return readPathStrings( pathString,  appdir, new FilenameFilter[]{ filter } );
    }
    static public URL[] readPathStrings( String[] pathString, String appdir, FilenameFilter[] filter )
    {
        return readPathStringCollection( pathString, appdir, filter ).toArray( new URL[ 0 ] );
    }
    static public Vector<URL> readPathStringCollection( String pathString, String appdir  )
    {
        return readPathStringCollection( pathString, appdir, ( FilenameFilter[] ) null );
    }
    static public Vector<URL> readPathStringCollection( String pathString, String appdir, FilenameFilter filter )
    {
        return readPathStringCollection( pathString, appdir, new FilenameFilter[]{ filter } );
    }
    static public Vector<URL> readPathStringCollection( String pathString, String appdir, FilenameFilter[] filter )
    {
        String path = ParserUtils.strip( pathString , "\"" , "\"" );
        String[] lines = path.split( ApplicationManager.PATH_SEPARATOR );
        return readPathStringCollection( lines , appdir , filter );
    }
    /**
     * Turns path entries into URLs, each first made absolute against appdir. A directory
     * contributes the files readFromDirectory finds, or itself as a URL when nothing matched. A
     * protocol entry is added as its own URL, and any other entry becomes a 'file' URL. With
     * filters, a plain file is added once for each filter that accepts it; without filters, it is
     * added whether or not it exists.
     */
    static public Vector<URL> readPathStringCollection( String[] pathString, String appdir, FilenameFilter[] filter )
    {
        Vector<URL> urls = new Vector<URL>( );
        try
        {
            if(filter != null && filter.length > 0)
            {
                for( int i = 0; i < pathString.length; i++ )
                {
                    String url = pathString[i];
                    // makeAbsoluteDir runs outside the per-entry try, so an entry it rejects by
                    // throwing ends the loop, and the outer catch then empties the whole list.
                    url = NetIOUtils.makeAbsoluteDir( url, appdir );
                    try
                    {
                        File f = new File( url );
                        boolean addeddir = false;

                        if( f.isDirectory( ) )
                        {
                            addeddir = readFromDirectory( urls, f, filter );
                            if(!addeddir)
                            {
                                if(ParserUtils.elementStartsWith( url , NetIOUtils.DEFAULT_PROTOCOLS, true ))
                                {
                                    urls.add( new URL( url ) );
                                }
                                else
                                {
                                    urls.add( new URL( NetIOUtils.prependProtocol( "file" , url ) ) );
                                }
                            }
                        }
                        else
                        {
                            if( ParserUtils.elementStartsWith( url , NetIOUtils.DEFAULT_PROTOCOLS, true ) )
                            {
                                urls.add( new URL( url ) );
                            }
                            else
                            {
                                for( int fi = 0; fi < filter.length; fi++ )
                                {
                                    File file = new File( url );
                                    if( filter[ fi ].accept( file.getParentFile( ) , file.getName( ) ))
                                    {
                                        urls.add( new URL( NetIOUtils.prependProtocol( "file" , url ) ) );
                                    }
                                }
                            }
                        }
                    }
                    catch( Exception e )
                    {
                        // An entry whose checks throw is still added as a URL; if that URL is
                        // malformed too, the exception reaches the outer catch.
                        if( ParserUtils.elementStartsWith( url , NetIOUtils.DEFAULT_PROTOCOLS, true ) )
                        {
                            urls.add( new URL( url ) );
                        }
                        else
                        {
                            urls.add( new URL( NetIOUtils.prependProtocol( "file" , url ) ) );
                        }
                    }
                }
                
            }
            else
            {
                
                for( int i = 0; i < pathString.length; i++ )
                {
                    String url = pathString[i];
                    url = NetIOUtils.makeAbsoluteDir( url, appdir );
                    try
                    {
                        File f = new File( url );
                        boolean addeddir = false;
                        if( f.isDirectory( ) )
                        {
                            // On this branch filter is null or empty, so readFromDirectory adds no
                            // files and reports false, and the directory itself is added below.
                            addeddir = readFromDirectory( urls, f, filter );
                            if(!addeddir)
                            {
                                if(ParserUtils.elementStartsWith( url , NetIOUtils.DEFAULT_PROTOCOLS, true ))
                                {
                                    urls.add( new URL( url ) );
                                }
                                else
                                {
                                    urls.add( new URL( NetIOUtils.prependProtocol( "file" , url ) ) );
                                }
                            }
                        }
                        else if( ParserUtils.elementStartsWith( url , NetIOUtils.DEFAULT_PROTOCOLS, true ) )
                        {
                            urls.add( new URL( url ) );
                        }
                        else
                        {
                                urls.add( new URL( NetIOUtils.prependProtocol( "file" , url ) ) );
                        }
                    }
                    catch( Exception e )
                    {
                        if( ParserUtils.elementStartsWith( url , NetIOUtils.DEFAULT_PROTOCOLS, true ) )
                        {
                            urls.add( new URL( url ) );
                        }
                        else
                        {
                            urls.add( new URL( NetIOUtils.prependProtocol( "file" , url ) ) );
                        }
                    }
                }
            }
        }
        catch( Exception e )
        {
            e.printStackTrace( );
            // An exception that escapes discards every URL gathered so far, so the caller gets an
            // empty list rather than a partial one.
            urls.removeAllElements();
        }
        return urls;
    }
    static public boolean readFromDirectory( Vector<URL> urls, File f, FilenameFilter filter ) throws MalformedURLException
    {
        return readFromDirectory( urls, f, new FilenameFilter[]{ filter } );
    }
    /**
     * Walks f depth-first and adds a 'file' URL for each plain file that some filter accepts, at
     * most once per file because the loop stops at the first acceptance. Returns true when
     * anything was added anywhere below f. A null filter array adds nothing. File.list gives no
     * fixed order, so the URL order may differ between systems.
     */
    static public boolean readFromDirectory( Vector<URL> urls, File f, FilenameFilter[] filter ) throws MalformedURLException
    {
        String path = f.getAbsolutePath( );
        String[] list = f.list( );
        boolean foundEntry = false;

        for( int i = 0; i < list.length; i++ )
        {
            File ff = new File( NetIOUtils.conformPath( path, list[ i ] ) );

            if( ff.isDirectory( ) )
            {
                // The recursive call comes first so that it still runs once foundEntry is true;
                // with the operands swapped, || would skip every later subdirectory.
                foundEntry = readFromDirectory( urls, ff, filter ) || foundEntry;
            }
            else
            {
                if(filter != null)
                {
                    for( int j = 0; j < filter.length; j++ )
                    {
                        if( filter[ j ].accept( ff.getParentFile( ) , ff.getName( ) ))
                        {
                            urls.add( new URL( NetIOUtils.prependProtocol( "file" , ff.getAbsolutePath( ) ) ) );
                            foundEntry = true;
                            break;
                        }
                    }
                }
            }
        }
        return foundEntry;
    }

    static public URL[] readPathFile( String pathfile , String appdir)
    {
        // Passes a null filter array, so directories listed in the file are each added as a single
        // URL instead of being expanded.
        return readPathFile( pathfile , appdir, ( FilenameFilter[] ) null );
    }
    static public URL[] readPathFile( String pathfile , String appdir, FilenameFilter filter )
    {
        return readPathFile( pathfile , appdir, new FilenameFilter[]{ filter } );
    }
    static public URL[] readPathFile( String pathfile , String appdir, FilenameFilter[] filter )
    {
        return readPathFileCollection( pathfile , appdir, filter ).toArray( new URL[ 0 ] );
    }
    /**
     * Reads one entry per line from a local file and resolves each one like
     * readPathStringCollection, with two differences: a plain local entry is added only if it
     * exists, and filters apply only to files found inside listed directories. Lines that
     * ParserUtils.valid rejects are skipped.
     */
    static public Vector<URL> readPathFileCollection( String pathfile , String appdir, FilenameFilter[] filter )
    {
        Vector<URL> urls = new Vector<URL>( );
        try
        {
            Vector<String> lines = new Vector<String>( );
            // The whole file is read before any entry is resolved; the reader uses the platform's
            // default charset.
            BufferedReader reader = new BufferedReader( new FileReader( pathfile ) );
            String l = null;
            while( ( l = reader.readLine( ) ) != null )
            {
                lines.add( l );
            }

            reader.close( );
            for( int i = 0; i < lines.size( ); i++ )
            {
                String url = lines.get( i );
                if( ParserUtils.valid( url ) )
                {
                    url = NetIOUtils.makeAbsoluteDir( url, appdir );
                    boolean addeddir = false;
                    try
                    {
                        File f = new File( url );
                        if( f.isDirectory( ) )
                        {
                            addeddir = readFromDirectory( urls, f, filter );
                            if(!addeddir)
                            {
                                if(ParserUtils.elementStartsWith( url , NetIOUtils.DEFAULT_PROTOCOLS, true ))
                                {
                                    urls.add( new URL( url ) );
                                }
                                else
                                {
                                    urls.add( new URL( NetIOUtils.prependProtocol( "file" , url ) ) );
                                }
                            }
                        }
                        else
                        {
                            // A missing local entry is dropped here, while a protocol entry is
                            // kept without any check.
                            if( f.exists( ) || ParserUtils.elementStartsWith( url , NetIOUtils.DEFAULT_PROTOCOLS, true ) )
                            {
                                if( ParserUtils.elementStartsWith( url , NetIOUtils.DEFAULT_PROTOCOLS, true ) )
                                {
                                    urls.add( new URL( url ) );
                                }
                                else
                                {
                                    urls.add( new URL( NetIOUtils.prependProtocol( "file" , url ) ) );
                                }
                            }
                        }
                    }
                    catch( Exception e )
                    {
                        if( ParserUtils.elementStartsWith( url , NetIOUtils.DEFAULT_PROTOCOLS, true ) )
                        {
                            urls.add( new URL( url ) );
                        }
                        else
                        {
                            urls.add( new URL( NetIOUtils.prependProtocol( "file" , url ) ) );
                        }
                    }
                }
            }
        }
        catch( Exception e )
        {
            e.printStackTrace( );
            // As in readPathStringCollection, a failure anywhere, including a missing path file,
            // yields an empty list.
            urls.removeAllElements();
        }
        return urls;
    }
    static public String getCommonRoot( String[] files)
    {
        if(files == null || files.length == 0) return null;
        // Works on parent directories split at FILE_SEPARATOR, so the paths must use the
        // platform's separator. A single file gives its own parent. A name without any separator
        // is its own parent, so {'a.txt', 'b.txt'} gives null.
        String parent = parseParentDir( files[ 0 ] );
        String root = parent;
        for( int i = 1; i < files.length; i++ )
        {
            parent = parseParentDir( files[ i ] );
            // Root and each parent are compared as paths. A parent under the root keeps the
            // root, a parent above the root replaces it, and anything else gives null; "/a/b"
            // is not above "/a/bc", so {"/a/b/x", "/a/bc/y"} gives null too.
            // {"/a/b/x", "/a/b/c/y"} gives "/a/b"; {"/a/b/x", "/a/x"} gives "/a"; {"/a/b/x",
            // "/a/c/y"} gives null, since neither parent prefixes the other.
            if( root.equals( parent ) || root.length( ) < parent.length( ) && parent.startsWith( root + ApplicationManager.FILE_SEPARATOR ) ) continue;
            else if( root.length( ) > parent.length( ) && root.startsWith( parent + ApplicationManager.FILE_SEPARATOR ) )
            {
                root = parent;
            }
            else
            {
                root = null;
                break;
            }
        }
        return root;
    }
    /**
     * Same rules and results as the array version, reading the elements from a Vector.
     */
    static public String getCommonRoot( Vector<String> files )
    {
        if(files == null || files.isEmpty( )) return null;
        String parent = parseParentDir( files.elementAt( 0 ) );
        String root = parent;
        for( int i = 1; i < files.size( ); i++ )
        {
            parent = parseParentDir( files.elementAt( i ) );
            if( root.equals( parent ) || root.length( ) < parent.length( ) && parent.startsWith( root + ApplicationManager.FILE_SEPARATOR ) ) continue;
            else if( root.length( ) > parent.length( ) && root.startsWith( parent + ApplicationManager.FILE_SEPARATOR ) )
            {
                root = parent;
            }
            else
            {
                root = null;
                break;
            }
        }
        return root;
    }
    /**
     * Turns one resource, or a group of them, into comma-separated text: Files as absolute paths,
     * URLs in external form, URIs and Strings as written, anything else through String.valueOf.
     * Null input and empty arrays give null.
     */
    static public String toString( Object someResource )
    {
        Object o;
        StringBuffer buffer = new StringBuffer( );
        if( someResource == null ) return null;

        if( someResource.getClass( ).isArray( ) )
        {
            int len = Array.getLength( someResource );
            if( len == 0 ) return null;
            o = Array.get( someResource, 0 );

            // An array's type is taken from its first element, and every element is cast to that
            // type, so a mixed array throws ClassCastException. An array whose first element is
            // null or of another type, such as the boxed int taken from an int[], yields no text.
            if( o instanceof String )
            {
                buffer.append( o );
                for( int i = 1; i < len; i++ )
                {
                    o = Array.get( someResource, i );
                    buffer.append( "," );
                    buffer.append( o );
                }
            }
            else if( o instanceof URL )
            {
                buffer.append( ( ( URL ) o ).toExternalForm( ) );
                for( int i = 1; i < len; i++ )
                {
                    o = Array.get( someResource, i );
                    buffer.append( "," );
                    buffer.append( ( ( URL ) o ).toExternalForm( ) );
                }
            }
            else if( o instanceof URI )
            {
                buffer.append( ( ( URI ) o ).toString( ) );
                for( int i = 1; i < len; i++ )
                {
                    o = Array.get( someResource, i );
                    buffer.append( "," );
                    buffer.append( ( ( URI ) o ).toString( ) );
                }
            }
            else if( o instanceof File )
            {
                buffer.append( ( ( File ) o ).getAbsolutePath( ) );
                for( int i = 1; i < len; i++ )
                {
                    o = Array.get( someResource, i );
                    buffer.append( "," );
                    buffer.append( ( ( File ) o ).getAbsolutePath( ) );
                }
            }
            return buffer.toString( );
        }
        else if( someResource instanceof Collection )
        {
            // Collection elements go through this method one by one, so nested collections and
            // arrays are flattened; a null element or an empty nested array appears as the text
            // 'null'.
            Iterator it = ( ( Collection ) someResource ).iterator( );
            if( it.hasNext( ) ) buffer.append( toString( it.next( ) ) );
            while( it.hasNext( ) )
            {
                o = it.next( );
                buffer.append( "," );
                buffer.append( toString( o ) );
            }
            return buffer.toString( );
        }
        else if( someResource instanceof String )
        {
            return ( String ) someResource;
        }
        else if( someResource instanceof URL )
        {
            return ( ( URL ) someResource ).toExternalForm( );
        }
        else if( someResource instanceof URI )
        {
            return ( ( URI ) someResource ).toString( );
        }
        else if( someResource instanceof File )
        {
            return ( ( File ) someResource ).getAbsolutePath( );
        }
        else return String.valueOf( someResource );
    }
    static public String getRelative( String commonRoot , String filePath)
    {
        if(!filePath.startsWith( commonRoot + ApplicationManager.FILE_SEPARATOR )) return filePath;
        // Drops the root and the separator after it: ("/a/b", "/a/b/c.txt") gives "c.txt", while
        // a file of a sibling such as "/a/bc" is returned whole.
        return filePath.substring( commonRoot.length( )+1);
    }
    /**
     * Divides by 1000 rather than KILOBYTE, so a 'kb' here means 1000 bytes.
     */
    static public String getTotalMemory(){return ""+(Runtime.getRuntime( ).totalMemory( )/1000L)+"kb";}
    static public String getmaxMemory(){return ""+(Runtime.getRuntime( ).maxMemory( )/1000L)+"kb";}
    
    
    /**
     * Picks the largest unit that size exceeds a tenth of. For 200 bytes, 200*10 = 2000 > 1024, so
     * v = 200/1024 = 0.1953125 in KB, while 102 bytes (1020) stays in bytes. v is passed to
     * Formatting.convert together with 2.
     */
    static public String formatFileSize(double size, boolean longUnit)
    {
        String unit = "";
        double v;
        if(size*10 > (double)PETABYTE )
        {
            v = size / PETABYTE;
            if( longUnit ) unit = " peta byte";
            else unit = " PB";
        }
        else if(size*10 > (double)TERRABYTE )
        {
            v = size / TERRABYTE;
            if( longUnit ) unit = " terra byte";
            else unit = " TB";
        }
        else if(size*10 > (double)GIGABYTE )
        {
            v = size / GIGABYTE;
            if( longUnit ) unit = " giga byte";
            else unit = " GB";
        }
        else if(size*10 > (double)MEGABYTE )
        {
            v = size / MEGABYTE;
            if( longUnit ) unit = " mega byte";
            else unit = " MB";
        }
        else if(size*10 > (double)KILOBYTE )
        {
            v = size / KILOBYTE;
            if( longUnit ) unit = " kilo byte";
            else unit = " KB";
        }
        else
        {
            v = size;
            // Plain bytes get the same unit text whether or not longUnit is set.
            unit = " byte";
        }
        return Formatting.convert( v , 2, false )+unit;
    }

    static public final void copy(File source, File destination) throws IOException {
        if (source.isDirectory()) {
            copyDirectory(source, destination);
        } else {
            copyFile(source, destination);
        }
    }

    /**
     * Copies the tree below source into destination, creating destination when needed and merging
     * into it when it exists; files with the same name are overwritten.
     */
    static public final void copyDirectory(File source, File destination) throws IOException {
        if (!source.isDirectory()) {
            throw new IllegalArgumentException("Source (" + source.getPath() + ") must be a directory.");
        }

        if (!source.exists()) {
            throw new IllegalArgumentException("Source directory (" + source.getPath() + ") doesn't exist.");
        }

        if (!destination.exists()) {
            destination.mkdirs();
        }

        // File.listFiles gives no fixed order, and each subfolder recurses into the folder of the
        // same name below destination.
        for (File file : source.listFiles()) {
            if (file.isDirectory()) {
                copyDirectory(file, new File(destination, file.getName()));
            } else {
                copyFile(file, new File(destination, file.getName()));
            }
        }
    }

    static public final void copyFile(File source, File destination) throws IOException {
        // The source is opened first, so a missing source throws before the destination is created
        // or truncated.
        FileChannel sourceChannel = new FileInputStream(source).getChannel();
        FileChannel targetChannel = new FileOutputStream(destination).getChannel();
        // Copies from position 0 for the source size; transferTo may move fewer bytes than asked
        // (e.g. at most 2 GB a call), so it is called until the whole source is copied. The
        // destination is created or truncated when it is opened.
        long position = 0;
        while (position < sourceChannel.size()) {
            position += sourceChannel.transferTo(position, sourceChannel.size() - position, targetChannel);
        }
        sourceChannel.close();
        targetChannel.close();
    }
    
    
    /**
     * Demonstrates the counter with '.' as separator. 'test-12.txt' has no '.' before its suffix
     * dot, so it becomes 'test-12.0.txt' and is created in the working directory. Each later call
     * passes the absolute path of the last file, so the '0' after the '.' is read and raised:
     * files up to test-12.3.txt are created, and test-12.4.txt is only computed.
     */
    static public void main(String[] args)
    {
        System.out.println("Testing increment for: test-12.txt");
        String f = NetIOUtils.incrementFileNameCounter( null,"test-12.txt" , '.' );
        try
        {
            File file = new File(f);
            file.createNewFile( );
            f = incrementFileNameCounter( file.getAbsolutePath( ), '.' );
            file = new File( f );
            file.createNewFile( );
            f = incrementFileNameCounter( file.getAbsolutePath( ), '.' );
            file = new File( f );
            file.createNewFile( );
            f = incrementFileNameCounter( file.getAbsolutePath( ), '.' );
            file = new File( f );
            file.createNewFile( );
            f = incrementFileNameCounter( file.getAbsolutePath( ), '.' );
        }
        catch( Exception e )
        {
            e.printStackTrace( );
        }

    }
    /**
     * Extracts every entry of zipFile below destDir, creating destDir first. Returns false when an
     * entry was skipped for pointing outside destDir, a folder could not be made, or an
     * IOException occurred. Files written before a failure stay on disk.
     */
    static public boolean unzip(String destDir, String zipFile)
    {
           ZipFile zFile = null;
           boolean unzipSuccess = true;
           
           File baseDirFile = new File( destDir );
           
           if( !baseDirFile.exists( ) )
           {
               baseDirFile.mkdirs( );
           }
           
           try
           {
               zFile = new ZipFile( zipFile );
               // The canonical form resolves '..' and links, and the trailing separator keeps a
               // sibling such as '/out2' from passing as inside '/out'.
               String basePath = baseDirFile.getCanonicalPath( ) + File.separator;

               for( Enumeration entries = zFile.entries( ); entries.hasMoreElements( );)
               {

                   ZipEntry entry = ( ZipEntry )entries.nextElement( );
                   // Entry names are joined with '/' by conformPath and then converted to the
                   // platform's separators before the check below.
                   String extractFile = NetIOUtils.conformPath( destDir, entry.getName() );
                   extractFile = NetIOUtils.conformToPlatform( extractFile );

                   // skip entries that would be written outside the destination directory
                   if( !new File( extractFile ).getCanonicalPath( ).startsWith( basePath ) )
                   {
                       // A skipped entry marks the result as failed, but extraction goes on with
                       // the remaining entries.
                       unzipSuccess = false;
                       continue;
                   }

                   if( entry.isDirectory( ) )
                   {
                       // A folder that is already there (made for an earlier file entry or an
                       // earlier unzip) is no failure.
                       unzipSuccess = unzipSuccess && ( new File( extractFile ).mkdirs( ) || new File( extractFile ).isDirectory( ) );
                   }
                   else
                   {
                       // An archive need not hold an entry for each folder, so the file's parent
                       // folders are created here too.
                       new File( extractFile ).getParentFile( ).mkdirs( );
                       // An existing file at the target is overwritten, and copyInputStream closes
                       // both the entry stream and the file.
                       copyInputStream( zFile.getInputStream( entry ), new BufferedOutputStream( new FileOutputStream( extractFile ) ) );
                   }
               }

               zFile.close( );

               return unzipSuccess;
           }
           catch( IOException ioe )
           {
               unzipSuccess = false;
               ioe.printStackTrace( );
               return false;
           }
    }

    /**
     * Copies in 1 KB chunks until read returns -1, then closes both streams, so callers hand over
     * ownership of both.
     */
    static private final void copyInputStream(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[1024];
        int len;

        while( ( len = in.read( buffer ) ) >= 0 )
        {
            out.write( buffer, 0, len );
        }

        in.close( );
        out.close( );
    }
}
