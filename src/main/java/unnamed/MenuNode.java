/*
 * Named value node for a menu tree. addChild creates the child list lazily, so a leaf holds null
 * and the accessors treat that as zero children.
 */
package unnamed;

import java.util.ArrayList;

public class MenuNode
{
  private ArrayList<MenuNode> children;
  private String name;
  private String value;

  public MenuNode()
  {
  }

  public MenuNode(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  public MenuNode getChild(int index)
  {
    // Returns null instead of throwing when there is no list or the index is outside 0..size-1,
    // e.g. index 3 with two children.
    return (this.children != null) && (index >= 0) && (index < this.children.size()) ? this.children.get(index) : null;
  }

  public int getChildCount()
  {
    return this.children != null ? this.children.size() : 0;
  }

  public String getName()
  {
    return this.name;
  }

  public String getValue()
  {
    return this.value;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public void setValue(String value)
  {
    this.value = value;
  }

  public void addChild(String name, String value)
  {
    if (this.children == null)
      this.children = new ArrayList<>();
    // Children are built from a name and value only, so addChild never attaches an existing node.
    MenuNode child = new MenuNode(name, value);
    this.children.add(child);
  }
}
