/*
 * Keeps editable XSL template files in a working directory and moves them into the board template
 * repository under their record id. The constructor sets the working root from the TEMPFILE
 * repository path; getText and setText read and write files there using the server charset.
 * insertPresentation and updatePresentation first write the record through
 * BoardTemplateController, then move the working file into the BOARD_TEMPLATE path. copyFile goes
 * the other way, copying a stored template into the working directory under a timestamped name.
 * Each file path built from a given name is checked with isInside against its root before the file
 * is read or written.
 */
package elletia.mboard.controller.template;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;

public class BoardTemplateEditor implements RequestReference{

	/**
	 * Working directory, fixed by the constructor; every name-based method resolves file names
	 * against it.
	 */
	public String m_tempRoot = null;

	public BoardTemplateEditor() {
        Hashtable data = new Hashtable();
        data.put( "TARGET", "TEMPFILE" );
        m_tempRoot = ( String ) Request.request( SYSTEM, "REPOSITORY_PATH", data );

        m_tempRoot += "/board_template";
        // Collapses doubled slashes, e.g. a repository path ending in "/" gives
        // "root//board_template", which becomes "root/board_template".
        m_tempRoot = m_tempRoot.replaceAll( "//", "/" );
        File file = new File( m_tempRoot );
        if ( !file.exists() ) {
            file.mkdirs();
        }
    }

    /**
     * Canonical paths resolve ".." and links before comparing, and the trailing separator keeps a
     * sibling such as "/a/bc" from passing as inside "/a/b". A null base is read as the current
     * directory, and any IOException counts as outside.
     */
    private static boolean isInside( String base, File file ) {
        try {
            String basePath = new File( base == null ? "" : base ).getCanonicalPath();
            if ( ! basePath.endsWith( File.separator ) ) {
                basePath += File.separator;
            }
            return file.getCanonicalPath().startsWith( basePath );
        } catch ( IOException e ) {
            return false;
        }
    }

    /**
     * Renames the file to the current millisecond time plus ".xsl" in the same directory and
     * returns that target path.
     */
    public File renameTo( File sourceFile ) {
        String tempName = System.currentTimeMillis() + ".xsl";

        File destFile = new File( sourceFile.getParent(), tempName );
        sourceFile.renameTo( destFile );

        return destFile;
    }

    public String getText( String fileName ) {
        // Returns null for names that resolve outside the working directory and for missing files.
        // The bytes are decoded with the server charset.
        File file = new File( m_tempRoot, fileName );
        if ( file == null || ! isInside( m_tempRoot, file ) || ! file.exists() ) {
            return null;
        }

        String text = null;

        try {
            FileInputStream fio = new FileInputStream( file );
            // The buffer is sized to the whole file and filled with a single read call.
            byte[] buf = new byte[( int ) file.length()];
            fio.read( buf );
            text = new String( buf, Request.getProperty( "SERVER_CHARSET" ) );
            fio.close();
        } catch ( Exception e ) {
            e.printStackTrace();
            return null;
        }

        return text;
    }

    public File setText( String fileName, String text ) {

        File file = new File( m_tempRoot, fileName );
        // The parent directory must already exist; no directories are created here.
        if ( file == null || ! isInside( m_tempRoot, file ) || ! file.getParentFile().exists() ) {
            return null;
        }

        // Null or empty text writes nothing and returns null.
        if ( text == null || text.equals( "" ) ) {
            return null;
        }

        try {
            FileOutputStream fos = new FileOutputStream( file );
            fos.write( text.getBytes( Request.getProperty( "SERVER_CHARSET" ) ) );
            fos.flush();
            fos.close();
        } catch ( Exception e ) {
            // A write failure is printed and null is returned.
            e.printStackTrace();
            return null;
        }

        return file;
    }

    /**
     * Removing FILE_NAME leaves only the record's own entries in data for the insert.
     */
    public void insertPresentation( Hashtable data ) {
        String fileName = ( String ) data.remove( "FILE_NAME" );
        System.out.println( "MGK_IMSI_FILE_NAME : " + m_tempRoot + ":" + fileName );
        File file = new File( m_tempRoot, fileName );
        if ( file == null || ! isInside( m_tempRoot, file ) || ! file.exists() ) return;
        try {

            System.out.println( "MGK_IMSI_PARAMS : " + data );
            BoardTemplateController pctrl = new BoardTemplateController();
            // The id returned by the insert becomes the stored file's name.
            String id = pctrl.insert( data );

            // The content is read before the move so that it can still be written out if the
            // rename fails.
            byte[] buf = new byte[( int ) file.length()];
            FileInputStream fis = new FileInputStream( file );
            fis.read( buf );
            fis.close();

            Hashtable param = new Hashtable();

            // The caller's table is cleared and reused for the path lookup, so afterwards it holds
            // only TARGET.
            data.clear();
            data.put( "TARGET", "BOARD_TEMPLATE" );
            String boardTemplatePath = (String) Request.request( SYSTEM, "REPOSITORY_PATH", data );

            // Unlike updatePresentation, the stored path here is not checked with isInside.
            File pFile = new File( boardTemplatePath, id );
            File boardDir = new File( boardTemplatePath );

            if ( ! boardDir.exists() ) {
                boardDir.mkdirs();
            }

            // Moves the working file under the record id. If the move did not happen, the content
            // read above is written there before the working file is removed.
            if ( ! file.renameTo( pFile ) ) {
                FileOutputStream fos = new FileOutputStream( pFile );
                fos.write( buf );
                fos.close();
            }
            file.delete();

        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Like insertPresentation, but updates the existing record and replaces the stored file named
     * by BOARD_TEMPLATE_ID, which stays in data for the update.
     */
    public void updatePresentation( Hashtable data , String uesrID ) {
        String fileName = ( String ) data.remove( "FILE_NAME" );

        String templateID = (String)data.get( "BOARD_TEMPLATE_ID" );


        File file = new File( m_tempRoot, fileName );
        if ( file == null || ! isInside( m_tempRoot, file ) || ! file.exists() ) return;
        try {

            BoardTemplateController pctrl = new BoardTemplateController();
            pctrl.update( data );

            byte[] buf = new byte[( int ) file.length()];
            FileInputStream fis = new FileInputStream( file );
            fis.read( buf );
            fis.close();

            Hashtable param = new Hashtable();

            data.clear();
            data.put( "TARGET", "BOARD_TEMPLATE" );
            String presentationTemplatePath = (String) Request.request( SYSTEM, "REPOSITORY_PATH", data );

            File pFile = new File( presentationTemplatePath, templateID );
            // The id comes from the caller, so the stored path is checked against the repository
            // root before anything is deleted.
            if ( ! isInside( presentationTemplatePath, pFile ) ) {
                return;
            }

            // The old stored file is removed first so that the rename has a free target.
            if ( pFile.exists() ) {
                pFile.delete();
            }
            if ( ! file.renameTo( pFile ) ) {
                FileOutputStream fos = new FileOutputStream( pFile );
                fos.write( buf );
                fos.close();
            }
            file.delete();

        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the PRESENTATION_TEMPLATE repository rather than BOARD_TEMPLATE, and the name is not
     * checked with isInside.
     */
    public File getPresentationTemplateFile( String pid ) {
        Hashtable data = new Hashtable();
        data.put( "TARGET", "PRESENTATION_TEMPLATE" );
        String presentationTemplatePath = (String) Request.request( SYSTEM, "REPOSITORY_PATH", data );

        return new File( presentationTemplatePath, pid );
    }

    /**
     * Returns the new working file name, or null when either path falls outside its root or the
     * copy throws.
     */
    public String copyFile( String templateID ) {
        String fileName = m_tempRoot + "/" + templateID;


        fileName = fileName.replaceAll( "//", "/" );
        File tempFile = null;

        Hashtable data = new Hashtable();
        data.put( "TARGET", "BOARD_TEMPLATE" );
        String boardTemplateRoot = (String) Request.request( SYSTEM, "REPOSITORY_PATH", data );
        String boardTemplatePath = boardTemplateRoot + "/" + templateID;
        boardTemplatePath = boardTemplatePath.replaceAll( "//", "/" );
        if ( ! isInside( m_tempRoot, new File( fileName ) )
                || ! isInside( boardTemplateRoot, new File( boardTemplatePath ) ) ) {
            return null;
        }
        try {
            FileInputStream fis = new FileInputStream( boardTemplatePath );
            FileOutputStream fos = new FileOutputStream( fileName );
            int len = 0;
            // Copies one byte per read call until end of stream (-1).
            while ( ( len = fis.read() ) != -1 ) {
                fos.write( len );
            }
            fis.close();
            fos.close();
            tempFile = new File( fileName );
            // The copy is first written under the template id and then renamed to a timestamp
            // name, so only the returned name identifies it.
            tempFile = renameTo( tempFile );

        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
        return tempFile == null ? null : tempFile.getName();
    }

}
