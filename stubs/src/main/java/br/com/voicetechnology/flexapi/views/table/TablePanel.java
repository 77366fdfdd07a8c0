package br.com.voicetechnology.flexapi.views.table;

import br.com.voicetechnology.flexapi.collection.CollectionListener;
import br.com.voicetechnology.flexapi.tables.Record;
import br.com.voicetechnology.flexapi.tables.Table;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Stand-in for the CTI client library's table view (the real library can't be had): shows a
 * Table's records as rows and their fields as columns, and follows its changes.
 */
public class TablePanel extends JPanel implements CollectionListener {

    private final Table table;
    private List<Record> rows = new ArrayList<Record>();
    private List<String> columns = new ArrayList<String>();

    private final AbstractTableModel model = new AbstractTableModel() {
        public int getRowCount() {
            return rows.size();
        }

        public int getColumnCount() {
            return columns.size();
        }

        public String getColumnName(int column) {
            return columns.get(column);
        }

        public Object getValueAt(int row, int column) {
            return rows.get(row).get(columns.get(column));
        }
    };

    public TablePanel(Table table) {
        super(new BorderLayout());
        this.table = table;
        add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
        table.addListener(this);
        refresh();
    }

    /** Takes the table's records and field names anew, in the Swing thread. */
    private void refresh() {
        SwingUtilities.invokeLater(() -> {
            rows = table.getItems();
            Set<String> names = new LinkedHashSet<String>();
            for (Record record : rows)
                names.addAll(record.getFields().keySet());
            columns = new ArrayList<String>(names);
            model.fireTableStructureChanged();
        });
    }

    public void added(Object owner, Object item, int index) {
        refresh();
    }

    public void updated(Object owner, Object item, int index) {
        refresh();
    }

    public void deleted(Object owner, Object item, int index) {
        refresh();
    }
}
