/*
 * Holds the parsed graph workflow DSL as a tree of beans: workflows contain pages, and pages
 * contain actions. Plain getters and setters let a bean mapper fill and read it. Each field stays
 * null until its setter is called, so a reader has to check every list for null before iterating
 * it.
 */
package com.taobao.taopai.business.bizrouter.grap.model;

import java.util.List;

/**
 * The graph workflow DSL: workflows of pages, each page with the actions that lead to another page.
 */
public class WorkFlowData {
    /**
     * Null until setWorkflows is called.
     */
    private List<WorkflowsBean> workflows;

    public List<WorkflowsBean> getWorkflows() {
        return workflows;
    }

    public void setWorkflows(List<WorkflowsBean> workflows) {
        this.workflows = workflows;
    }

    /**
     * One workflow: its id and the pages that belong to it.
     */
    public static class WorkflowsBean {
        private String id;
        private List<PagesBean> pages;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public List<PagesBean> getPages() {
            return pages;
        }

        public void setPages(List<PagesBean> pages) {
            this.pages = pages;
        }

        /**
         * A page, named by name, with the actions that lead out of it.
         */
        public static class PagesBean {
            private String name;
            private List<ActionsBean> actions;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public List<ActionsBean> getActions() {
                return actions;
            }

            public void setActions(List<ActionsBean> actions) {
                this.actions = actions;
            }

            /**
             * One action out of a page: its name, the destination it leads to and its kind. All
             * three values are kept as given, with no checks.
             */
            public static class ActionsBean {
                private String name;
                private String destination;
                private String kind;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getDestination() {
                    return destination;
                }

                public void setDestination(String destination) {
                    this.destination = destination;
                }

                public String getKind() {
                    return kind;
                }

                public void setKind(String kind) {
                    this.kind = kind;
                }
            }
        }
    }
}
