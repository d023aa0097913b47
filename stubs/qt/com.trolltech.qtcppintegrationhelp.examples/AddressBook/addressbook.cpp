#include <QFormLayout>
#include <QHBoxLayout>
#include <QLineEdit>
#include <QListWidget>
#include <QPushButton>
#include <QVBoxLayout>
#include "addressbook.h"

AddressBook::AddressBook(QWidget *parent)
	: QWidget(parent)
{
	name = new QLineEdit;
	address = new QLineEdit;
	contacts = new QListWidget;
	QPushButton *add = new QPushButton(tr("&Add"));
	QPushButton *remove = new QPushButton(tr("&Remove"));
	connect(add, SIGNAL(clicked()), this, SLOT(addContact()));
	connect(remove, SIGNAL(clicked()), this, SLOT(removeContact()));

	QFormLayout *fields = new QFormLayout;
	fields->addRow(tr("Name:"), name);
	fields->addRow(tr("Address:"), address);
	QHBoxLayout *buttons = new QHBoxLayout;
	buttons->addWidget(add);
	buttons->addWidget(remove);
	QVBoxLayout *layout = new QVBoxLayout(this);
	layout->addLayout(fields);
	layout->addLayout(buttons);
	layout->addWidget(contacts);
	setWindowTitle(tr("Address Book"));
}

void AddressBook::addContact()
{
	if (name->text().isEmpty())
		return;
	contacts->addItem(name->text() + " - " + address->text());
	name->clear();
	address->clear();
}

void AddressBook::removeContact()
{
	delete contacts->currentItem();
}
