/*
 * Builds an HTML table as a list of markup lines. The table owns an optional header and rows that
 * only addRow creates, and each row builds its cells from the given values. Rendering runs from
 * the table's getTagLines through the header, each row and each cell. Rows and cells read
 * table-wide settings back through their owner: nowrap, default alignment and how a null value is
 * printed. A cell reset to null is skipped, and the nearest cell above it spans its place with
 * rowspan.
 */
package tornetix.net.httpd;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HtmlTable extends HtmlTag {
    public enum HorizontalAlignment { LEFT, CENTER, RIGHT }
    public enum VerticalAlignment { TOP, MIDDLE, BOTTOM }
    
    public static class Header extends HtmlTag {
        /**
         * Set by the HtmlTable(Header) constructor; getTagLines reads its nowrap flag, so the
         * header must be attached to a table before it is rendered.
         */
        private HtmlTable table_;
        private String[] headerNames_;
        public Header( String... headerNames  ) {
            if ( headerNames == null ) { throw new IllegalArgumentException(); }
            headerNames_ = headerNames;
        }
        private void setTable( HtmlTable table ) { table_ = table; }
        String[] getHeaderNames() { return headerNames_; }
        int getColumnCount() { return headerNames_.length; }
        public List<String> getTagLines() {
            List<String> lines = new ArrayList<String>();
            for ( String headerName : getHeaderNames() ) {
                StringBuilder tag = new StringBuilder();
                tag.append( "<th" );
                if ( table_.getNowrap() ) { tag.append( " nowrap" ); }
                tag.append( ">" );
                tag.append( headerName );
                tag.append( "</th>" );
                lines.add( tag.toString() );
            }
            return lines;
        }
    }

    public static class Row extends HtmlTag {
        private final HtmlTable table_;

        private final int rowIndex_;
        private final List<Cell> cells_;

        private Color backgroundColor_;
        private HorizontalAlignment horizontalAlign_;
        private VerticalAlignment verticalAlign_;

        /**
         * Private so rows come only from addRow, which supplies the index; cells_.size() is read
         * before each add, so three values get column indexes 0, 1 and 2.
         */
        private Row( HtmlTable table, int rowIndex, String... values ) {
            if ( table == null || values == null ) { throw new IllegalArgumentException(); }
            table_ = table;
            rowIndex_ = rowIndex;
            cells_ = new ArrayList<Cell>();
            for ( String value : values ) {
                cells_.add( new Cell( this, cells_.size(), value ) );
            }
        }
        HtmlTable getTable() { return table_; }
        public int rowIndex() { return rowIndex_; }
        /**
         * After a reset the row renders no td for this column, and the nearest non-reset cell
         * above counts it toward its rowspan; getCell then returns null, so setCellValue on that
         * column throws NullPointerException.
         */
        public void resetCell( int columnIndex ) {
            cells_.set( columnIndex, null );
        }
        public void setCellValue( int columnIndex, String value  ) {
            getCell( columnIndex ).setValue( value );
        }
        public Cell getCell( int columnIndex ) {
            return cells_.get( columnIndex );
        }
        int getCellCount() {
            return cells_.size();
        }

        public void setBackgroundColor( Color color ) { backgroundColor_ = color; }
        Color getBackgroundColor() { return backgroundColor_; }
        public void setHorizontalAlignment( HorizontalAlignment hAlign ) { horizontalAlign_ = hAlign; }
        HorizontalAlignment getHorizontalAlignment() { return horizontalAlign_; }
        public void setVerticalAlignment( VerticalAlignment vAlign ) { verticalAlign_ = vAlign; }
        VerticalAlignment getVerticalAlignment() { return verticalAlign_; }

        public List<String> getTagLines() {
            StringBuffer tag = new StringBuffer();
            tag.append("<tr");
            tag.append( tagAttrStr() );

            // The row's own alignment wins, otherwise the table default applies, and with neither
            // set the attribute is omitted; the enum name is lowercased, so CENTER renders as
            // align="center".
            HorizontalAlignment ha = getHorizontalAlignment() == null ? getTable().getHorizontalAlignment() : getHorizontalAlignment();
            if ( ha != null ) { tag.append( " align=\""+ha.name().toLowerCase()+"\"" ); }
            VerticalAlignment va = getVerticalAlignment() == null ? getTable().getVerticalAlignment() : getVerticalAlignment();
            if ( va != null ) { tag.append( " valign=\""+va.name().toLowerCase()+"\"" ); }
            // Only the row's own color is used; addRow may already have set it from the cyclic
            // colors.
            Color color = getBackgroundColor();
            if ( color != null ) { tag.append( " bgcolor=\"#" + toHexColor( color ) + "\"" ); }
            tag.append(">");

            List<String> lines = new ArrayList<String>();
            lines.add( tag.toString() );

            for ( Cell cell : cells_ ) {
                if ( cell == null ) { continue; }
                lines.addAll( cell.getTagLines() );
            }

            lines.add( "</tr>" );
            return lines;
        }
    }

    public static class Cell extends HtmlTag {
        private final Row row_;
        private final int columnIndex_;
        private String value_;
        private Color backgroundColor_;
        private HorizontalAlignment horizontalAlign_;
        private VerticalAlignment verticalAlign_;
        private boolean nowrap_ = false;

        public Cell( Row row, int columnIndex, String value ) {
            if ( row == null ) { throw new IllegalArgumentException(); }
            row_ = row;
            columnIndex_ = columnIndex;
            setValue( value );
        }
        HtmlTable getTable() { return row_.getTable(); }
        Row getRow() { return row_; }
        public int columnIndex() { return columnIndex_; }
        public void setValue( String value  ) { value_ = value; }
        /**
         * Stores the markup the form entry returns from getTagString as this cell's value.
         */
        public void setFormEntry( HtmlForm.FormEntry fe ) { value_ = fe.getTagString(); }
        String getValue() { return value_; }
        /**
         * A null argument is ignored and a null current value is replaced; otherwise the text is
         * concatenated, so ab then c gives abc.
         */
        public void appendValue( String value ) {
            if ( value == null ) { return; }
            if ( value_ == null ) { value_ = value; }
            else { value_ = value_ + value; }
        }
        public void setBackgroundColor( Color color ) { backgroundColor_ = color; }
        Color getBackgroundColor() { return backgroundColor_; }
        public void setHorizontalAlignment( HorizontalAlignment hAlign ) { horizontalAlign_ = hAlign; }
        HorizontalAlignment getHorizontalAlignment() { return horizontalAlign_; }
        public void setVerticalAlignment( VerticalAlignment vAlign ) { verticalAlign_ = vAlign; }
        VerticalAlignment getVerticalAlignment() { return verticalAlign_; }
        public boolean getNowrap() { return nowrap_; }
        public void setNowrap( boolean value ) { nowrap_ = value; }

        public List<String> getTagLines() {
            StringBuilder tag = new StringBuilder();
            tag.append("<td");

            // Unlike rows, cells do not fall back to table alignment; an unset value just omits
            // the attribute.
            HorizontalAlignment ha = getHorizontalAlignment();
            if ( ha != null ) { tag.append( " align=\""+ha.name().toLowerCase()+"\"" ); }
            VerticalAlignment va = getVerticalAlignment();
            if ( va != null ) { tag.append( " valign=\""+va.name().toLowerCase()+"\"" ); }
            if ( getBackgroundColor() != null ) {
                tag.append( " bgcolor=\"#" + toHexColor( getBackgroundColor() ) + "\"" );
            }

            // Counted at render time, so cells reset after this one was created still widen its
            // span.
            int rowSpan = countRowSpan( getRow().rowIndex(), columnIndex() );
            if ( rowSpan > 1) { tag.append( " rowspan=\"" + Integer.toString( rowSpan ) + "\"" ); }
            if ( getTable().getNowrap() || getNowrap() ) { tag.append( " nowrap" ); }

            tag.append(">");

            // A null value prints as an empty body by default, or as the text null when the mode
            // is CELL_RENDERING_MODE_NULL_VALUE_AS_NULL.
            String body = getValue();
            if ( body == null ) {
                if ( getTable().cellRenderingMode() == false ) { body = ""; }
                else if ( getTable().cellRenderingMode() == true ) { body = "null"; }
                else { throw new IllegalStateException( "unknown cell rendering mode: " + getTable().cellRenderingMode() ); }
            }

            List<String> lines = new ArrayList<String>();
            lines.add( tag.toString() );
            lines.add( body );
            lines.add( "</td>" );

            return lines;
        }
        // each reset (null) cell directly below this one extends the rowspan by one
        private int countRowSpan( int rowIndex, int columnIndex ) {
            // Recursion stops at the last row or at the first non-reset cell below; from row 1
            // with rows 2 and 3 reset and row 4 present, row 3 yields 1, row 2 yields 2 and row 1
            // yields 3.
            int nextRow = rowIndex+1;
            if ( nextRow >= getTable().getRowsCount() ) { return 1; }
            if ( getTable().getCell( nextRow, columnIndex ) != null ) { return 1; }
            return countRowSpan( nextRow, columnIndex ) + 1;
        }
    }

    /**
     * Packs the color as red*65536 + green*256 + blue, prints it in base 16 and left-pads it to
     * six digits; red 0, green 15, blue 255 gives 4095, hex fff, returned as 000fff. Alpha is not
     * used.
     */
    private static String toHexColor( Color color ) {
        long c = (long) color.getRed()*256*256;
        c += color.getGreen()*256;
        c += color.getBlue();
        String cStr = Long.toString( c, 16 );
        while ( cStr.length() < 6 ) { cStr = "0" + cStr; }
        return cStr;
    }

    public static final boolean CELL_RENDERING_MODE_NULL_VALUE_AS_ZERO_LENGTH_STRING = false;
    public static final boolean CELL_RENDERING_MODE_NULL_VALUE_AS_NULL = true;

    /**
     * Two colors for alternating row shading, parsed from six-digit hex RGB strings; rows are
     * shaded only after colors are passed to setCyclicBackgroundColors.
     */
    public static final Color[] DEFAULT_CYCLIC_BACKGROUND_COLORS = new Color[] {
            new Color( Integer.parseInt( "f0f0f0", 16 ) ),
            new Color( Integer.parseInt( "ffffff", 16 ) )
    };

    private HorizontalAlignment horizontalAlignment_;
    private VerticalAlignment verticalAlignment_;

    /**
     * Comes from the int constructor or from the header's name count; addRow() sizes its empty
     * rows with it.
     */
    private int columnsCount_;

    /**
     * Null for a table built from a column count, so no header is rendered.
     */
    private Header header_;
    private List<Row> rows_ = new ArrayList<Row>();
    private Color[] cyclicBackgroundColors_;
    private boolean cellRenderingMode_ = CELL_RENDERING_MODE_NULL_VALUE_AS_ZERO_LENGTH_STRING;
    private boolean nowrap_ = false;

    public HtmlTable( int columnsCount ) {
        columnsCount_ = columnsCount;
    }
    public HtmlTable( String... columnNames  ) {
        this( new Header( columnNames ) );
    }
    /**
     * Links the header back to this table so it can read the nowrap flag.
     */
    public HtmlTable( Header header ) {
        if ( header == null ) { throw new IllegalArgumentException(); }
        header_ = header;
        columnsCount_ = header_.getColumnCount();
        header_.setTable( this );
    }

    /**
     * Uses setAttr, so calling again replaces the border attribute rather than adding a second.
     */
    public void setBorder( int value ) {
        setAttr( new TagAttr.Valuefull( "border", Integer.toString( value ) ) );
    }
    public void setHorizontalAlignment( HorizontalAlignment hAlign ) { horizontalAlignment_ = hAlign; }
    public HorizontalAlignment getHorizontalAlignment() { return horizontalAlignment_; }
    public void setVerticalAlignment( VerticalAlignment vAlign ) { verticalAlignment_ = vAlign; }
    public VerticalAlignment getVerticalAlignment() { return verticalAlignment_; }
    
    public void setCyclicBackgroundColors( Color...  colors ) {
        cyclicBackgroundColors_ = colors;
    }

    /**
     * Every cell of the new row starts with a null value.
     */
    public Row addRow( ) {
        return addRow( new String[getColumnsCount()] );
    }
    /**
     * The index and the cyclic color both come from the row count before the add; with two colors,
     * rows 0, 2 and 4 get the first and rows 1 and 3 the second. A later setBackgroundColor on the
     * row overrides it.
     */
    public Row addRow( String... values ) {
        Row row = new Row( this, rows_.size(), values );
        Color bgc = getCyclicBackgroundColor( rows_.size() );
        if ( bgc != null ) { row.setBackgroundColor( bgc ); }
        rows_.add( row );
        return row;
    }
    /**
     * Returns null while no colors are set, which leaves rows unshaded.
     */
    private Color getCyclicBackgroundColor( int rowIndex ) {
        return cyclicBackgroundColors_ == null ? null : cyclicBackgroundColors_[rowIndex % cyclicBackgroundColors_.length ];
    }

    public int getRowsCount() { return rows_.size(); }
    public List<Row> getRows() { return Collections.unmodifiableList( rows_ ); }
    public Row getRow( int rowIndex ) { return rows_.get( rowIndex ); }
    public int getColumnsCount() { return columnsCount_; }

    /**
     * Emits the opening tag with its attributes, any header lines, every row's lines, then the
     * closing tag.
     */
    public List<String> getTagLines() {
        List<String> lines = new ArrayList<String>();

        StringBuffer tag = new StringBuffer();
        tag.append( "<table" );
        tag.append( tagAttrStr() );
        tag.append( ">" );
        lines.add( tag.toString() );

        if ( header_ != null ) {
            lines.addAll( header_.getTagLines() );
        }
        for ( Row row : rows_ ) {
            lines.addAll( row.getTagLines() );
        }

        lines.add( "</table>" );

        return lines;
    }

    /**
     * Used by rowspan counting; returns null for a reset cell.
     */
    private Cell getCell( int rowIndex, int columnIndex ) {
        return getRow( rowIndex ).getCell( columnIndex );
    }
    public void setCellRenderingMode( boolean value ) {
        if ( value == CELL_RENDERING_MODE_NULL_VALUE_AS_NULL ||
                value == CELL_RENDERING_MODE_NULL_VALUE_AS_ZERO_LENGTH_STRING ) {
        }
        else { throw new IllegalArgumentException(); }
        cellRenderingMode_ = value;
    }
    public boolean cellRenderingMode() { return cellRenderingMode_; }
    public void setNowrap( boolean value ) { nowrap_ = value; }
    public boolean getNowrap() { return nowrap_; }
}
