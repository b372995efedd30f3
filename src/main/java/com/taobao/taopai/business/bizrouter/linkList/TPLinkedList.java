/*
 * Appends links at the tail only, and nothing is ever removed. While the list is empty, first and
 * last are both null. add wires each new link behind the old last link in both directions, so
 * walking next from first or previous from last visits every link.
 */
package com.taobao.taopai.business.bizrouter.linkList;

/**
 * Doubly linked list of workflow steps; a step knows its neighbours.
 */
public class TPLinkedList<T> {
    private Link<T> first;
    private Link<T> last;

    public Link<T> add(T data) {
        Link<T> link = new Link<>(data);
        // When the list is empty, the new link becomes both first and last and has no neighbours.
        if (last == null) {
            first = link;
        } else {
            last.next = link;
            link.previous = last;
        }
        last = link;
        return link;
    }

    public Link<T> getFirst() {
        return first;
    }

    public Link<T> getLast() {
        return last;
    }

    public static class Link<T> {
        public T data;
        private Link<T> next;
        private Link<T> previous;

        public Link(T data) {
            this.data = data;
        }

        public Link<T> next() {
            return next;
        }

        public Link<T> previous() {
            return previous;
        }
    }
}
