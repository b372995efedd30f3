// Stand-in for mtop's IMTOPDataObject (mtopsdk.mtop.domain): marks a bean sent to or read from
// the API gateway.
package mtopsdk.mtop.domain;

import java.io.Serializable;

public interface IMTOPDataObject extends Serializable {
}
