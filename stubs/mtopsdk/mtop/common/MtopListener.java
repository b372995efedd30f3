// Stand-in for the API gateway SDK's MtopListener: the base of the listeners an asynchronous call reports to.
package mtopsdk.mtop.common;

public interface MtopListener {
}
