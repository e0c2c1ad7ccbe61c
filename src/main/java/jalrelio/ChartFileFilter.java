/*
 * Lets the file chooser offer only files whose names end in ".cht", under the label of jazz
 * charts; the frame it is given is only stored.
 */
package jalrelio;

import java.io.File;

import javax.swing.filechooser.FileFilter;

final class ChartFileFilter extends FileFilter
{
    final JalrelioFrame frame;


    ChartFileFilter( JalrelioFrame frame )
    {
        this.frame = frame;
    }

    public boolean accept( File file )
    {
        if( file.getName().endsWith( ".cht" ) )
        {
            return true;
        }
        return false;
    }

    public String getDescription()
    {
        return ( "Jazz chart (*.cht)" );
    }
}
