// Stand-in for org.bukkit.inventory.meta.BookMeta: written books.
package org.bukkit.inventory.meta;

import java.util.List;

public interface BookMeta extends ItemMeta {
    boolean hasTitle();
    String getTitle();
    boolean setTitle(String title);
    boolean hasAuthor();
    String getAuthor();
    void setAuthor(String author);
    boolean hasPages();
    List<String> getPages();
    void setPages(String... pages);
    void addPage(String... pages);
}
