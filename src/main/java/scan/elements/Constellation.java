/*
 * Wraps a MANIFEST::CONSTELLATION element built from a fact or a variable map, and answers whether
 * its payload list is empty or its payload-assignment values sum to zero.
 */
package scan.elements;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import jess.Fact;

public class Constellation extends Element implements Serializable {
  
  private static final long serialVersionUID = -3159388127513222530L;

  public Constellation(Fact f) throws Exception { super(f); }

  public Constellation(HashMap<String, Variable> var_map) {
    super(var_map, "MANIFEST", "CONSTELLATION");
  }
  
  public Constellation(Constellation c) {
    super(c.getVarMap(), "MANIFEST", "CONSTELLATION");
  }

  @SuppressWarnings("unchecked")
  public boolean isEmpty() throws Exception {
    return (((ArrayList<String>) var_map.get("payload").getValue()).isEmpty());
  }

  @SuppressWarnings("unchecked")
  public boolean hasNotPayloadAssigned() throws Exception {
    int acum = 0;
    for (Object i : (ArrayList<Integer>) var_map.get("payload-assignment").getValue()) {
      acum += (Integer) i;
    }
    return acum == 0;
  }
  
}
